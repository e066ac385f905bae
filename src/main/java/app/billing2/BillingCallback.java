/*
 * Callback whose role is chosen by the type of target. onAcknowledgeResult casts target to
 * IabManager, and run casts it to MainActivity, so each instance must be used only in the role
 * that matches its target.
 */
package app.billing2;

import android.os.Handler;
import android.os.Looper;

import com.jalvalio.bypd.MainActivity;

import app.billing.PopupDismissRunnable;
import app.log.Logger2;
import app.protocol.TrialCheckTask;
import billingcore.AcknowledgeListener;

/**
 * Serves two callers. As IabManager's acknowledge listener (target IabManager): an acknowledged
 * purchase is queried again, and the query tells the listener; a failed acknowledge denies the
 * purchase. As the trial lookup's failure action (target MainActivity, possibly on a background
 * thread): the purchase is not confirmed and the purchase popup shows.
 */
public final class BillingCallback implements AcknowledgeListener, TrialCheckTask.Action {
    public final Object target;

    public BillingCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onAcknowledgeResult(com.android.billingclient.api.c_2 result) {
        // A target of any other type throws ClassCastException here.
        final IabManager manager = (IabManager) target;
        Logger2.info("acknowledge result : %d", result.a);
        // A zero code queries the purchases again through RequestDispatcher(0, manager) and
        // returns without calling the listener. Every other code ends in onPurchaseDenied.
        if (result.a == 0) {
            manager.queryPurchases(new RequestDispatcher(0, manager));
            return;
        }
        // The denial is posted to the main looper, so the listener runs on that thread whichever
        // thread delivered the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.listener.onPurchaseDenied();
            }
        });
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) target;
        Logger2.error("trial lookup failed");
        activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
        // The popup step goes through PopupDismissRunnable with action 1 on the main looper, the
        // same path that FallbackListener.onTimeReceived uses.
        new Handler(activity.getMainLooper()).post(new PopupDismissRunnable(activity, 1));
    }
}
