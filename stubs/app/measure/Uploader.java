/*
 * Stand-in for Firebase measurement's upload scheduler, as far as the upload callback uses it:
 * the batch in flight, the next upload time and the store. No upload leaves the device here, so
 * starting one only marks it in progress.
 */
package app.measure;

import java.util.ArrayList;

public final class Uploader {
    private static final long UPLOAD_INTERVAL_MS = 60 * 60 * 1000L;

    public ArrayList pendingUploadIds;
    public ArrayList retryUploadIds;
    public final AppContainer container;
    public final NetworkState networkState;
    public long nextUploadTime = -1L;
    public long uploadDisabledAt;
    public boolean uploadInProgress;
    private final UploadStore store;
    private final Thread worker;

    public Uploader(AppContainer container, NetworkState networkState, UploadStore store, Thread worker) {
        this.container = container;
        this.networkState = networkState;
        this.store = store;
        this.worker = worker;
    }

    public void verifyWorkerThread() {
        if (Thread.currentThread() != worker) throw new IllegalStateException("Call expected from worker thread");
    }

    public void ensureInitialized() {
        requireInitialized(store);
    }

    public UploadStore getStore() {
        return store;
    }

    public boolean hasPendingUploads() {
        return store.hasRows();
    }

    public void scheduleNextUpload() {
        nextUploadTime = hasPendingUploads() ? System.currentTimeMillis() + UPLOAD_INTERVAL_MS : -1L;
    }

    public void startUpload() {
        uploadInProgress = true;
    }

    public void onUploadDone() {
        uploadInProgress = false;
    }

    public static void requireInitialized(Object part) {
        if (part == null) throw new IllegalStateException("Upload Component not created");
    }
}
