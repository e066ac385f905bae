/*
 * Stand-in for the Play services Tasks API's task implementation: completes once, with a result
 * or an exception, and hands itself to every queued listener entry on that entry's executor.
 */
package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class TaskImpl<T> extends Task<T> {
    /** Receives a completed task. */
    public interface Entry {
        void onComplete(Task<?> task);
    }

    /** Entries waiting for completion; dispatchIfComplete hands each on exactly once. */
    public final ConcurrentLinkedQueue<Entry> listeners = new ConcurrentLinkedQueue<>();

    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception exception;

    public final void setResult(T value) {
        synchronized (lock) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            lock.notifyAll();
        }
        dispatchIfComplete();
    }

    public final void setException(Exception e) {
        if (e == null) throw new NullPointerException("Exception must not be null");
        synchronized (lock) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            exception = e;
            lock.notifyAll();
        }
        dispatchIfComplete();
    }

    public final void dispatchIfComplete() {
        if (!isComplete()) return;
        Entry entry;
        while ((entry = listeners.poll()) != null) entry.onComplete(this);
    }

    /** Blocks until the task has completed. */
    final void waitForCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!complete) lock.wait();
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // This stub has no cancellation state, so only an exception makes a completed task
            // unsuccessful; Play services also counts a cancelled task as unsuccessful.
            return complete && exception == null;
        }
    }

    @Override
    public final T getResult() {
        synchronized (lock) {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            // A failed task throws a plain RuntimeException here, while Play services throws its
            // RuntimeExecutionException; both carry the task's exception as the cause.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final TaskImpl<T> addOnSuccessListener(final Executor executor, final SuccessListener listener) {
        return add(executor, task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
    }

    public final TaskImpl<T> addOnFailureListener(final Executor executor, final FailureListener listener) {
        return add(executor, task -> {
            if (!task.isSuccessful()) listener.onFailure(task.getException());
        });
    }

    public final TaskImpl<T> addOnCompleteListener(final Executor executor, final CompletionListener listener) {
        return add(executor, listener::onTaskDone);
    }

    @Override
    public final <R> Task<R> continueWith(final Executor executor, final Continuation continuation) {
        final TaskImpl<R> next = new TaskImpl<>();
        add(executor, task -> {
            try {
                @SuppressWarnings("unchecked")
                R value = (R) continuation.then(task);
                next.setResult(value);
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next;
    }

    private TaskImpl<T> add(final Executor executor, final CompletionListener listener) {
        listeners.add(task -> executor.execute(() -> listener.onTaskDone(task)));
        dispatchIfComplete();
        return this;
    }
}
