/*
 * Stand-in for the data-transport library's TransportContext implementation and its builder.
 */
package events;

import priority.EventPriority;

public final class SimpleEventContext extends EventContext {
    public static final class Builder {
        private String backendName;
        private EventPriority priority = EventPriority.DEFAULT;
        public byte[] extras;

        public Builder setBackendName(String backendName) {
            this.backendName = backendName;
            return this;
        }

        public Builder setPriority(EventPriority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * build() never checks that a backend name was set, unlike the library's builder, which
         * throws IllegalStateException when a required property is missing.
         */
        public EventContext build() {
            return new SimpleEventContext(backendName, priority, extras);
        }
    }

    private final String backendName;
    private final EventPriority priority;
    private final byte[] extras;

    private SimpleEventContext(String backendName, EventPriority priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    @Override
    public String backendName() {
        return backendName;
    }

    @Override
    public EventPriority priority() {
        return priority;
    }

    @Override
    public byte[] extras() {
        return extras;
    }
}
