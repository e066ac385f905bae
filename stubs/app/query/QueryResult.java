/*
 * Stand-in for Firestore's listener registration: remove() mutes the listener and unregisters it
 * on the client's queue.
 */
package app.query;

import app.billing.ListenTask;
import client.FirestoreClient;

public final class QueryResult implements d6.n_2 {
    private final FirestoreClient client;
    private final QueryListener listener;
    private final EventListenerWrapper<?> wrapper;

    public QueryResult(FirestoreClient client, QueryListener listener, EventListenerWrapper<?> wrapper) {
        this.client = client;
        this.listener = listener;
        this.wrapper = wrapper;
    }

    @Override
    public void remove() {
        wrapper.mute();
        client.asyncQueue.enqueue(new ListenTask(1, client, listener));
    }
}
