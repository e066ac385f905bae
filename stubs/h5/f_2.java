/*
 * Stand-in for the Play Core library's failure-listener entry: when its task fails, it runs the
 * listener with the exception on the given executor.
 */
package h5;

import tasks.AsyncResult;
import tasks.FailureListener;

public final class f_2 implements AsyncResult.Entry {
    private final n_2 executor;
    private final FailureListener listener;

    public f_2(n_2 executor, FailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void deliver(final AsyncResult task) {
        if (!task.isSuccessful()) executor.execute(() -> listener.onFailure(task.getException()));
    }
}
