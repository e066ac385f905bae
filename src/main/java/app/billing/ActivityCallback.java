/*
 * Failure listener for the trial-record write. It logs the error message, sets purchaseState to
 * NEED_CONFIRM and then calls showPurchaseDialog directly on the stored activity.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

import app.log.Logger2;
import tasks.FailureListener;

/**
 * The trial record could not be written: the purchase is not confirmed and the purchase popup
 * shows (runs on the main thread).
 */
public final class ActivityCallback implements FailureListener {
    public final MainActivity activity;

    public ActivityCallback(int action, MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onFailure(Exception e) {
        Logger2.error("Firestore write failed with %s", e.getMessage());
        activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
        activity.showPurchaseDialog();
    }
}
