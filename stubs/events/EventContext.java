/*
 * Stand-in for the data-transport library's TransportContext: where events go (backend), their
 * priority and extras.
 */
package events;

import priority.EventPriority;

public abstract class EventContext {
    public abstract String backendName();

    public abstract EventPriority priority();

    public abstract byte[] extras();

    public static SimpleEventContext.Builder builder() {
        return new SimpleEventContext.Builder();
    }
}
