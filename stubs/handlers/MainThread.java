/*
 * Stand-in for App Center's HandlerUtils: runs a job on the main looper.
 */
package handlers;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private MainThread() {
    }

    public static void post(Runnable job) {
        new Handler(Looper.getMainLooper()).post(job);
    }
}
