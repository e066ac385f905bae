/*
 * Handles two dialog buttons on MainActivity, chosen by action. Action 0 leaves the connection
 * dialog, opens a web page whose address comes from the string table, and quits the app. Any other
 * action closes the current dialog and continues into the trial flow, setting trialExpired and
 * marking the purchase state as needing confirmation.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvalio.bypd.MainActivity;
import com.jalvalio.bypd.R;
import app.core.AppContext;

public final class DialogActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public DialogActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                mainActivity.connectionDialog.dismiss();
                mainActivity.updateLastDialogTime();
                mainActivity.states.updateUiCount(false);
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppContext.getString("EC0100"))));
                mainActivity.quitApp();
                return;
            default:
                mainActivity.currentDialog.dismiss();
                // This updateUiCount(false) pairs with the dismissal of currentDialog just above
                // it.
                mainActivity.states.updateUiCount(false);
                mainActivity.trialExpired = true;
                MainActivity.ConfirmStates.ConfirmState confirmState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
                PopupWindow popupWindow = mainActivity.purchasePopup;
                // When the purchase popup is missing or hidden, the app proceeds to its main
                // screen. It then posts MainActivityRunnable action 3 on the main looper, which
                // falls to that class's default branch and runs checkRequirements.
                if (popupWindow == null || !popupWindow.isShowing()) {
                    mainActivity.proceedToMain();
                    mainActivity.states.purchaseState = confirmState;
                    new Handler(mainActivity.getMainLooper()).post(new MainActivityRunnable(mainActivity, 3));
                } else {
                    // With the popup still showing, the trial button is made unclickable and
                    // grayed out. The purchase state becomes NEED_CONFIRM in both branches.
                    mainActivity.states.purchaseState = confirmState;
                    mainActivity.purchasePopup.getContentView().findViewById(R.id.button_trial).setClickable(false);
                    mainActivity.purchasePopup.getContentView().findViewById(R.id.button_trial).setBackgroundResource(R.drawable.button_ripple_gray);
                }
                return;
        }
    }
}
