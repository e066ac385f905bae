/*
 * Stand-in for the Play Core app-update library's client of the Play Store update service. No
 * Play Store runs here, so it knows no newer version: every request reports that no update is
 * available (updateAvailability 1) and offers no update intent.
 */
package app.pending;

import android.content.Context;
import android.util.Log;

import tasks.AsyncResult;

public final class ServiceClient {
    private final Context context;
    private final ServiceConfig config;

    public ServiceClient(Context context, ServiceConfig config) {
        this.context = context;
        this.config = config;
    }

    public AsyncResult requestUpdateInfo() {
        Log.i("AppUpdateService", "requestUpdateInfo(" + config.packageName + "): no update available");
        AsyncResult task = new AsyncResult();
        task.setResult(new PendingActions(1, 0L, 0L, null, null, null, null));
        return task;
    }
}
