/*
 * Stand-in for Firestore's AsyncEventListener: runs the listener on the executor until muted.
 */
package app.query;

import java.util.concurrent.Executor;

import com.google.firebase.firestore.EventListener;

public final class EventListenerWrapper<T> implements EventListener<T> {
    private final Executor executor;
    private final EventListener<T> listener;
    private volatile boolean muted;

    public EventListenerWrapper(Executor executor, EventListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onEvent(final T value, final Exception error) {
        executor.execute(() -> {
            if (!muted) listener.onEvent(value, error);
        });
    }

    public void mute() {
        muted = true;
    }
}
