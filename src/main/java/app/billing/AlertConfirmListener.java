/*
 * Handles a click that ends the trial. It dismisses and clears the current dialog and lowers the
 * UI count. It then sets trialExpired and NEED_CONFIRM before posting PopupDismissRunnable with
 * action 1, so the rebuilt popup already sees both flags.
 */
package app.billing;

import android.os.Handler;
import android.view.View;

import com.jalvalio.bypd.MainActivity;

/**
 * Second button of the trial-ended alert. It closes the alert, marks the trial as expired and
 * shows the purchase popup again, whose trial button is then greyed.
 */
public final class AlertConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final MainActivity callbackActivity;

    public AlertConfirmListener(MainActivity mainActivity, MainActivity callbackActivity) {
        this.activity = mainActivity;
        this.callbackActivity = callbackActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.currentDialog.dismiss();
        // The reference is cleared right after dismissing, so later handlers find no dialog to
        // close.
        mainActivity.currentDialog = null;
        mainActivity.states.updateUiCount(false);
        mainActivity.trialExpired = true;
        mainActivity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
        new Handler(callbackActivity.getMainLooper()).post(new PopupDismissRunnable(mainActivity, 1));
    }
}
