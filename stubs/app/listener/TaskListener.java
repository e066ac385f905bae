/*
 * Stand-in for Firestore's snapshot listener of a document get: turns the view snapshot into a
 * document snapshot for the callbacks.
 */
package app.listener;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;

import app.query.QuerySnapshot;

public final class TaskListener implements EventListener<QuerySnapshot> {
    private final DocumentReference document;
    private final Callbacks callbacks;

    public TaskListener(DocumentReference document, Callbacks callbacks) {
        this.document = document;
        this.callbacks = callbacks;
    }

    @Override
    public void onEvent(QuerySnapshot snapshot, Exception error) {
        if (error != null) {
            callbacks.onEvent(null, error);
        } else {
            callbacks.onEvent(new ListenerSnapshot(document, snapshot.document), null);
        }
    }
}
