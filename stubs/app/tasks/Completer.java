/*
 * Stand-in for the Play services Tasks API's completion-listener entry: once its task completes,
 * it runs the listener on the given executor.
 */
package app.tasks;

import java.util.concurrent.Executor;

import tasks.CompletionListener;
import tasks.Task;
import tasks.TaskImpl;

public final class Completer<T> implements TaskImpl.Entry {
    private final Executor executor;
    private final CompletionListener listener;

    public Completer(Executor executor, CompletionListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<?> task) {
        executor.execute(() -> listener.onTaskDone(task));
    }
}
