/*
 * Checks on a background thread whether the device has a connected network and runs one of two
 * callbacks. Both callbacks must be assigned before execute is called, with the activity passed as
 * the single parameter.
 */
package app.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import debug.EventTracer;

/**
 * Network check. With a connected network primaryCallback runs, otherwise secondaryCallback. Both
 * run on the task's background thread, so a callback that touches the UI posts to the main looper.
 */
public final class CheckTask extends AsyncTask<Activity, Void, Void> {
    public interface Listener {
        void run();
    }

    public Listener primaryCallback;
    public Listener secondaryCallback;

    @Override
    protected Void doInBackground(Activity... activities) {
        EventTracer.checkNotNull(primaryCallback);
        EventTracer.checkNotNull(secondaryCallback);

        // Only activities[0] is used, so calling execute without an activity throws
        // ArrayIndexOutOfBoundsException.
        ConnectivityManager manager = (ConnectivityManager) activities[0].getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, so secondaryCallback runs.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network != null && network.isConnected()) {
            primaryCallback.run();
        } else {
            secondaryCallback.run();
        }
        return null;
    }
}
