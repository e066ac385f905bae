/*
 * Stand-in for the Play Core library's failure-listener entry: when its task fails, it runs the
 * listener with the exception on the given executor.
 */
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

import tasks.AsyncResult;
import tasks.FailureListener;

public final class FailureListenerEntry implements AsyncResult.Entry {
    private final Executor executor;
    private final FailureListener listener;

    public FailureListenerEntry(Executor executor, FailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void deliver(final AsyncResult task) {
        if (!task.isSuccessful()) executor.execute(() -> listener.onFailure(task.getException()));
    }
}
