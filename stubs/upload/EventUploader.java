/*
 * Stand-in for the data-transport library's Uploader: its event store.
 */
package upload;

import persistence.EventStore;

public final class EventUploader {
    public final EventStore store;

    public EventUploader(EventStore store) {
        this.store = store;
    }
}
