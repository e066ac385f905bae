/*
 * Stand-in for the data-transport library's PersistedEvent implementation.
 */
package persistence;

import events.EventContext;
import events.LogEvent;

/**
 * Lacks the library's value-based equals and hashCode.
 */
public final class SimpleStoredEvent implements StoredEvent {
    private final long id;
    private final EventContext context;
    private final LogEvent event;

    public SimpleStoredEvent(long id, EventContext context, LogEvent event) {
        this.id = id;
        this.context = context;
        this.event = event;
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public EventContext context() {
        return context;
    }

    @Override
    public LogEvent event() {
        return event;
    }
}
