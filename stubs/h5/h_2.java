/*
 * Stand-in for the Play Core library's success-listener entry: when its task succeeds, it runs
 * the listener with the result on the given executor.
 */
package h5;

import support.AppUpdateInfoListener;
import tasks.AsyncResult;

public final class h_2 implements AsyncResult.Entry {
    private final n_2 executor;
    private final AppUpdateInfoListener listener;

    public h_2(n_2 executor, AppUpdateInfoListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void deliver(final AsyncResult task) {
        if (task.isSuccessful()) executor.execute(() -> listener.onUpdateInfoAvailable(task.getResult()));
    }
}
