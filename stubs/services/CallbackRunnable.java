/*
 * Stand-in for App Center's job wrapper that runs a service callback.
 */
package services;

public final class CallbackRunnable implements Runnable {
    private final Runnable callback;

    public CallbackRunnable(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run();
    }
}
