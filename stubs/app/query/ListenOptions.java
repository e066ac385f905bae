/*
 * Stand-in for Firestore's ListenOptions. The local store is always in sync, so the options
 * change nothing.
 */
package app.query;

public final class ListenOptions {
    private ListenOptions() {
    }

    public static final class Builder {
        public boolean includeDocumentMetadataChanges;
        public boolean includeQueryMetadataChanges;
        public boolean waitForSyncWhenOnline;
    }
}
