/*
 * Runnable that dispatches on action. Action 0 only calls showPurchaseDialog. Any other value
 * closes a showing purchase popup and may start the core by calling registerNsdService and then
 * registerPowerReceiver.
 */
package app.billing;

import android.widget.PopupWindow;

import com.jalvalio.bypd.MainActivity;

import app.core.AppContext;

/**
 * Action 0 shows the purchase popup. Any other action (proceedToMain) closes the purchase popup
 * if it shows and starts the core once every requirement holds and no core runs yet.
 */
public final class StateRunnable implements Runnable {
    public final MainActivity activity;
    public final int action;

    public StateRunnable(MainActivity mainActivity, int action) {
        this.activity = mainActivity;
        this.action = action;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        if (action == 0) {
            mainActivity.showPurchaseDialog();
            return;
        }
        PopupWindow popup = mainActivity.purchasePopup;
        // The UI count drops only when a showing popup was actually dismissed. A null or hidden
        // popup leaves both the count and the reference unchanged.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            mainActivity.purchasePopup = null;
            mainActivity.states.updateUiCount(false);
        }
        // Both conditions are checked on every run, so a run after the core has started registers
        // nothing.
        if (mainActivity.states.allRequirementsMet() && !AppContext.isCoreStarted()) {
            mainActivity.registerNsdService();
            mainActivity.registerPowerReceiver(mainActivity);
        }
    }
}
