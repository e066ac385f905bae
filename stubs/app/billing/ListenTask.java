/*
 * Stand-in for Firestore's queued listen job (its shrunk form landed in this package): kind 2
 * registers the listener, which gets the document at once; any other kind unregisters it.
 */
package app.billing;

import app.query.QueryListener;
import client.FirestoreClient;

public final class ListenTask implements Runnable {
    private final int kind;
    private final FirestoreClient client;
    private final QueryListener listener;

    public ListenTask(int kind, FirestoreClient client, QueryListener listener) {
        this.kind = kind;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (kind == 2) {
            client.listen(listener);
        } else {
            client.stopListening(listener);
        }
    }
}
