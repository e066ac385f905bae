/*
 * Stand-in for App Center's job that completes a future with a fixed value.
 */
package services;

import future.DefaultFuture;

public final class CompleteFutureRunnable implements Runnable {
    private final DefaultFuture future;
    private final Object value;

    public CompleteFutureRunnable(DefaultFuture future, Object value) {
        this.future = future;
        this.value = value;
    }

    @Override
    public void run() {
        future.complete(value);
    }
}
