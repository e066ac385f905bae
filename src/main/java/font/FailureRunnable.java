/*
 * Delivers a stored failure result to a font callback when run, so the delivery can be posted as a
 * task.
 */
package font;

public final class FailureRunnable implements Runnable {
    public final int mResult;
    public final FontResources.Callback mFontCallback;

    public FailureRunnable(FontResources.Callback callback, int result) {
        this.mFontCallback = callback;
        this.mResult = result;
    }

    @Override
    public final void run() {
        this.mFontCallback.deliverFailure(this.mResult);
    }
}
