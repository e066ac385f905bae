/*
 * Runs deferred MainActivity popup work. Action 0 closes the about popup if it is up, and every
 * other action shows the purchase dialog.
 */
package app.billing;

import android.widget.PopupWindow;

import com.jalvalio.bypd.MainActivity;

public final class PopupDismissRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public PopupDismissRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                PopupWindow popupWindow = mainActivity.aboutPopup;
                // A missing or hidden popup is left alone, so updateUiCount(false) runs only for a
                // popup that was actually showing.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
                mainActivity.aboutPopup.dismiss();
                // Nulling the field after the dismiss makes a repeat run take the early return
                // above.
                mainActivity.aboutPopup = null;
                mainActivity.states.updateUiCount(false);
                return;
            case 1:
                mainActivity.showPurchaseDialog();
                return;
            case 2:
                mainActivity.showPurchaseDialog();
                return;
            case 3:
                mainActivity.showPurchaseDialog();
                return;
            default:
                mainActivity.showPurchaseDialog();
                return;
        }
    }
}
