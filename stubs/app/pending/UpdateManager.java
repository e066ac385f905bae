/*
 * Stand-in for the Play Core app-update library's AppUpdateManager: asks the update service for
 * the update info, and starts the immediate update flow for result 33277 (the request code
 * MainActivity handles) when the info offers an update intent.
 */
package app.pending;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import tasks.AsyncResult;

public final class UpdateManager implements IntentLauncher {
    private static final int REQUEST_UPDATE = 33277;

    private final ServiceClient client;

    public UpdateManager(ServiceClient client) {
        this.client = client;
    }

    @Override
    public AsyncResult getTask() {
        return client.requestUpdateInfo();
    }

    @Override
    public boolean launch(PendingActions info, Activity activity) throws IntentSender.SendIntentException {
        PendingIntent intent = info.selectIntent(new IntentOptions(1, false));
        if (intent == null || info.shown) return false;
        info.shown = true;
        activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_UPDATE, null, 0, 0, 0);
        return true;
    }
}
