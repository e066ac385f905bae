/*
 * Defers a license-error dialog for a stored error code and shows it through the MainActivity held
 * by the given IabListener.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

public final class ActivityCodeRunnable implements Runnable {
    public final int code;
    public final MainActivity.IabListener owner;

    public ActivityCodeRunnable(MainActivity.IabListener iabListener, int code) {
        this.owner = iabListener;
        this.code = code;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.mainActivity.showLicenseError(this.code);
    }
}
