/*
 * Packs several unrelated roles into two untyped fields, head and tail, whose types depend on the
 * constructor used, so each instance must be used only in its matching role or casts fail. It
 * handles upload responses for an Uploader, builds a ServiceClient, removes a completion entry
 * from a TaskRegistry, wraps a binder messenger, and acts as a monitor-guarded linked queue of
 * QueueNode. On upload success it deletes the uploaded rows in one transaction and may chain the
 * next upload; on failure it records timestamps and reschedules.
 */
package app.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import app.measure.AppContainer;
import app.measure.MeasurementLog;
import app.measure.NetworkState;
import app.measure.UploadCallback;
import app.measure.UploadPreferences;
import app.measure.UploadStore;
import app.measure.Uploader;

import app.pending.ModuleProvider;
import app.pending.ServiceClient;
import app.pending.ServiceConfig;

import ipc.BinderMessenger;
import queue.QueueNode;
import support.InstanceProvider;
import support.TaskRegistry;
import tasks.TaskCompletionSource;
import tasks.CompletionListener;
import tasks.Task;
import util.DeviceMode;

public final class TaskQueue implements UploadCallback, InstanceProvider, CompletionListener {
    public Object tail;
    public Object head;

    /**
     * tail must hold the Uploader. The finally block always clears uploadInProgress and calls
     * onUploadDone, even when a check or database call throws.
     */
    @Override
    public final void onResponse(String source, int code, Throwable error, byte[] body, Map headers) {
        Uploader uploader = (Uploader) tail;
        uploader.verifyWorkerThread();
        uploader.ensureInitialized();
        try {
            if (body == null) {
                body = new byte[0];
            }
            // The pending ids are taken and cleared first, so the next upload starts with a fresh
            // list whatever happens below.
            ArrayList uploadIds = uploader.pendingUploadIds;
            uploader.pendingUploadIds = null;
            AppContainer container = uploader.container;
            // Only 200 or 204 with no error counts as success. A 201, or a 200 that carries an
            // error, takes the retry branch.
            if ((code == 200 || code == 204) && error == null) {
                try {
                    UploadPreferences preferences = container.preferences;
                    AppContainer.requireReady(preferences);
                    // Success stamps the wall-clock success time and resets the failure time to 0.
                    preferences.lastUploadSuccess.set(System.currentTimeMillis());
                    UploadPreferences resetPreferences = container.preferences;
                    AppContainer.requireReady(resetPreferences);
                    resetPreferences.lastUploadFailure.set(0L);
                    uploader.scheduleNextUpload();
                    MeasurementLog log = container.log;
                    AppContainer.requireActive(log);
                    log.verbose.logTwo("Successful upload. Got network response. code, size", code, body.length);
                    // All deletes run in one transaction. An exception that escapes the loop skips
                    // setTransactionSuccessful, so endTransaction rolls every delete back.
                    uploader.getStore().beginTransaction();
                    try {
                        for (Long id : (ArrayList<Long>) uploadIds) {
                            try {
                                UploadStore store = uploader.getStore();
                                long rowId = id;
                                store.checkWorkerThread();
                                store.checkOpen();
                                SQLiteDatabase database = store.getDatabase();
                                String[] args = {String.valueOf(rowId)};
                                try {
                                    // Each id must match exactly one queue row; deleting zero rows
                                    // is turned into an SQLiteException.
                                    if (database.delete("queue", "rowid=?", args) != 1) {
                                        throw new SQLiteException("Deleted fewer rows from queue than expected");
                                    }
                                } catch (SQLiteException e) {
                                    store.getLog().error.logOne("Failed to delete a bundle in a queue table", e);
                                    throw e;
                                }
                            } catch (SQLiteException e) {
                                // Rows already removed by an earlier attempt may be missing
                                ArrayList retryIds = uploader.retryUploadIds;
                                // A failed delete is tolerated only for ids in retryUploadIds; any
                                // other failure aborts the loop and the transaction.
                                if (retryIds == null || !retryIds.contains(id)) {
                                    throw e;
                                }
                            }
                        }
                        uploader.getStore().setTransactionSuccessful();
                    } finally {
                        uploader.getStore().endTransaction();
                    }
                    uploader.retryUploadIds = null;
                    NetworkState networkState = uploader.networkState;
                    Uploader.requireInitialized(networkState);
                    // With a connection and more queued data, the next upload starts at once.
                    // Otherwise nextUploadTime is reset to -1 before rescheduling.
                    if (networkState.isConnected() && uploader.hasPendingUploads()) {
                        uploader.startUpload();
                    } else {
                        uploader.nextUploadTime = -1L;
                        uploader.scheduleNextUpload();
                    }
                    // Zero clears the disable time that the catch below sets to elapsed realtime
                    // after a database error.
                    uploader.uploadDisabledAt = 0L;
                } catch (SQLiteException e) {
                    MeasurementLog errorLog = container.log;
                    AppContainer.requireActive(errorLog);
                    errorLog.error.logOne("Database error while trying to delete uploaded bundles", e);
                    uploader.uploadDisabledAt = SystemClock.elapsedRealtime();
                    MeasurementLog disableLog = container.log;
                    AppContainer.requireActive(disableLog);
                    disableLog.verbose.logOne("Disable upload, time", uploader.uploadDisabledAt);
                }
            } else {
                // Failure path: stamp the failure time, plus the server-busy time for 503 or 429,
                // then record the ids as failed and reschedule.
                MeasurementLog log = container.log;
                UploadPreferences preferences = container.preferences;
                AppContainer.requireActive(log);
                log.verbose.logTwo("Network upload failed. Will retry later. code, error", code, error);
                AppContainer.requireReady(preferences);
                preferences.lastUploadFailure.set(System.currentTimeMillis());
                if (code == 503 || code == 429) {
                    preferences.lastServerBusy.set(System.currentTimeMillis());
                }
                uploader.getStore().recordFailedUploads(uploadIds);
                uploader.scheduleNextUpload();
            }
        } finally {
            uploader.uploadInProgress = false;
            uploader.onUploadDone();
        }
    }

    /**
     * Expects head to be a ModuleProvider and tail an InstanceProvider of a ServiceConfig; it
     * builds a ServiceClient from the holder's context.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((ModuleProvider) this.head).contextHolder.context;
        DeviceMode.checkNotNull(context);
        Object config = ((InstanceProvider) this.tail).get();
        return new ServiceClient(context, (ServiceConfig) config);
    }

    public TaskQueue(Object head, Object tail) {
        this.head = head;
        this.tail = tail;
    }

    /**
     * Upload-callback form: onResponse reads only tail, the Uploader, and head keeps the source
     * string.
     */
    public TaskQueue(Uploader uploader, String source) {
        this.tail = uploader;
        this.head = source;
    }

    /**
     * Completion form: head is the TaskRegistry and tail is the entry removed from its listeners,
     * under the registry lock, once the task finishes.
     */
    @Override
    public final void onTaskDone(Task task) {
        TaskRegistry registry = (TaskRegistry) this.head;
        TaskCompletionSource entry = (TaskCompletionSource) this.tail;

        synchronized (registry.lock) {
            registry.listeners.remove(entry);
        }
    }

    /**
     * Queue form: a node is linked after tail, or becomes both ends when the queue is empty. A
     * head without a tail means the links are inconsistent, so put throws. notifyAll wakes any
     * thread waiting in take.
     */
    public final synchronized void put(QueueNode node) {
        if (tail != null) {
            ((QueueNode) tail).next = node;

            tail = node;
        } else if (head == null) {
            head = node;

            tail = node;
        } else {
            throw new IllegalStateException("Head present, but no tail");
        }
        notifyAll();
    }

    /**
     * Returns the head, or null when empty. Clearing tail when the last node leaves makes the next
     * put start a fresh list instead of linking onto the removed node.
     */
    public final synchronized QueueNode poll() {
        QueueNode returnIt = (QueueNode) head;
        if (head != null) {
            head = ((QueueNode) head).next;
            if (head == null) {
                tail = null;
            }
        }
        return returnIt;
    }

    // Waits up to one second for a node before polling
    public final synchronized QueueNode take() throws InterruptedException {
        // Waits only once. wait releases the monitor so put can add a node, but after a timeout or
        // spurious wakeup take still polls and returns null if nothing arrived.
        if (head == null) {
            wait(1000);
        }
        return poll();
    }

    public TaskQueue() {
    }

    /**
     * Messenger form: the interface descriptor picks the wrapper, a platform Messenger in head or
     * a BinderMessenger in tail, and the other field is left null so the set field shows which was
     * built. Any other descriptor logs a warning and throws RemoteException.
     */
    public TaskQueue(IBinder iBinder) throws RemoteException {
        String interfaceDescriptor = iBinder.getInterfaceDescriptor();
        if ("android.os.IMessenger".equals(interfaceDescriptor)) {
            this.head = new Messenger(iBinder);
            this.tail = null;
        } else if ("com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
            this.tail = new BinderMessenger(iBinder);
            this.head = null;
        } else {
            // String.valueOf turns a null descriptor into the text null, so the warning still
            // prints.
            String descriptorText = String.valueOf(interfaceDescriptor);
            Log.w("MessengerIpcClient", descriptorText.length() != 0 ? "Invalid interface descriptor: ".concat(descriptorText) : new String("Invalid interface descriptor: "));
            throw new RemoteException();
        }
    }
}
