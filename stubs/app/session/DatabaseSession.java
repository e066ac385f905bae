/*
 * Stand-in for the data-transport library's client-metrics session: the store whose metrics it
 * resets.
 */
package app.session;

import persistence.EventStore;

public final class DatabaseSession {
    public final EventStore metricsStore;

    public DatabaseSession(EventStore metricsStore) {
        this.metricsStore = metricsStore;
    }
}
