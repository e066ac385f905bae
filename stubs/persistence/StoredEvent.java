/*
 * Stand-in for the data-transport library's PersistedEvent.
 */
package persistence;

import events.EventContext;
import events.LogEvent;

public interface StoredEvent {
    long id();

    EventContext context();

    LogEvent event();
}
