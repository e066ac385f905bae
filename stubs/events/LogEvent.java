/*
 * Stand-in for the data-transport library's EventInternal: a named event with metadata.
 */
package events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps only a name and metadata, without the library's payload or event times.
 */
public final class LogEvent {
    public static final class Builder {
        private final String name;
        private final Map<String, String> metadata;

        Builder(String name, Map<String, String> metadata) {
            this.name = name;
            this.metadata = new LinkedHashMap<>(metadata);
        }

        public Builder addMetadata(String key, String value) {
            metadata.put(key, value);
            return this;
        }

        public LogEvent build() {
            return new LogEvent(name, metadata);
        }
    }

    public final String name;
    public final Map<String, String> metadata;

    public LogEvent(String name, Map<String, String> metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    public Builder toBuilder() {
        return new Builder(name, metadata);
    }
}
