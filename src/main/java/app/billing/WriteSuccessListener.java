/*
 * Runs after a successful trial-record write. It builds a TrialCheckTask on activity.firestore and
 * sets PurchaseLauncher(activity, 2) as the result callback. It sets new BillingCallback instances
 * as both the success and the failure action, then executes the task with activity.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

import app.billing2.BillingCallback;
import app.log.Logger2;
import app.protocol.TrialCheckTask;
import tasks.SuccessListener;

/**
 * The trial record was written. It is read back so that the trial starts at the time the server
 * stored; a record that is still missing counts as a failed lookup.
 */
public final class WriteSuccessListener implements SuccessListener {
    public final MainActivity activity;

    public WriteSuccessListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onSuccess(Object result) {
        Logger2.debug("trial record written");
        TrialCheckTask task = new TrialCheckTask(activity.firestore);
        task.resultCallback = new PurchaseLauncher(activity, 2);
        task.successAction = new BillingCallback(activity);
        task.failureAction = new BillingCallback(activity);
        task.execute(activity);
    }
}
