/*
 * Stand-in for Firestore's one-shot get through a snapshot listener: on the first snapshot it
 * waits for the registration, removes it, and completes the document source.
 */
package app.listener;

import com.google.firebase.firestore.EventListener;

import tasks.TaskCompletionSource;
import tasks.Tasks;

public final class Callbacks implements EventListener<ListenerSnapshot> {
    private final TaskCompletionSource<Object> document;
    private final TaskCompletionSource<Object> registration;

    @SuppressWarnings("unchecked")
    public Callbacks(TaskCompletionSource document, TaskCompletionSource registration) {
        this.document = document;
        this.registration = registration;
    }

    @Override
    public void onEvent(ListenerSnapshot snapshot, Exception error) {
        try {
            ((d6.n_2) Tasks.await(registration.task)).remove();
        } catch (Exception e) {
            document.setException(e);
            return;
        }
        // Firestore also fails a server-only get whose missing document came from cache; there is
        // no such check here.
        if (error != null) {
            document.setException(error);
        } else {
            document.setResult(snapshot);
        }
    }
}
