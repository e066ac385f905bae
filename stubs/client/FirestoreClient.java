/*
 * Stand-in for Firestore's FirestoreClient over the local document store. Its work runs on its
 * own queue (asyncQueue): writes apply their mutations, with the store's clock as the server
 * time, and listeners get the document at once and again after each write to it.
 */
package client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.query.QueryListener;
import app.query.QuerySnapshot;
import async.TaskQueue;
import mutation.Mutation;
import tasks.TaskCompletionSource;
import time.TimeStamp;

public final class FirestoreClient {
    public final TaskQueue asyncQueue = new TaskQueue();
    private final List<QueryListener> listeners = new ArrayList<>();

    /** On the queue: applies the writes in order, then completes the source. */
    public void write(List<Mutation> mutations, TaskCompletionSource<Object> source) {
        asyncQueue.verifyOnQueueThread();
        try {
            TimeStamp serverTime = new TimeStamp(new Date(DocumentStore.now()));
            for (Mutation mutation : mutations) {
                DocumentStore.put(mutation.key.b, mutation.apply(DocumentStore.get(mutation.key.b), serverTime));
            }
        } catch (RuntimeException e) {
            source.setException(e);
            return;
        }
        // The write completes as soon as the local store holds it. Firestore's own client
        // completes a write only once the backend acknowledges it.
        source.setResult(null);
        for (Mutation mutation : mutations) {
            for (QueryListener listener : new ArrayList<>(listeners)) {
                if (listener.query.path.equals(mutation.key.b)) raise(listener);
            }
        }
    }

    /** On the queue: registers the listener and hands it the document as it is. */
    public void listen(QueryListener listener) {
        asyncQueue.verifyOnQueueThread();
        listeners.add(listener);
        raise(listener);
    }

    /** On the queue. */
    public void stopListening(QueryListener listener) {
        asyncQueue.verifyOnQueueThread();
        listeners.remove(listener);
    }

    private void raise(QueryListener listener) {
        Map<String, Object> document = DocumentStore.get(listener.query.path);
        listener.onSnapshot(new QuerySnapshot(listener.query.path, document, false));
    }
}
