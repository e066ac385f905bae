/*
 * Stand-in for the Play Core library's success-listener entry: when its task succeeds, it runs
 * the listener with the result on the given executor.
 */
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

import support.AppUpdateInfoListener;
import tasks.AsyncResult;

public final class SuccessListenerEntry implements AsyncResult.Entry {
    private final Executor executor;
    private final AppUpdateInfoListener listener;

    public SuccessListenerEntry(Executor executor, AppUpdateInfoListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void deliver(final AsyncResult task) {
        if (task.isSuccessful()) executor.execute(() -> listener.onUpdateInfoAvailable(task.getResult()));
    }
}
