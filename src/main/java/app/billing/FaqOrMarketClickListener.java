/*
 * Holds two button handlers selected by action. Action 0 closes the init error dialog and opens a
 * FAQ web page from the string table. Action 1, or any other value, closes the connection dialog,
 * opens this app's store details page and quits the app.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvalio.bypd.MainActivity;
import app.log.Logger2;
import app.core.AppContext;

public final class FaqOrMarketClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public FaqOrMarketClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                Dialog dialog = mainActivity.initErrorDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    // Clearing the field after the dismissal means a later click here, or in
                    // SettingsClickListener, skips the dismiss step instead of acting on a closed
                    // dialog.
                    mainActivity.initErrorDialog = null;
                }
                mainActivity.states.updateUiCount(false);
                Logger2.info("enter. goto faq web-page");
                // The adb state is marked as needing confirmation before the browser opens.
                mainActivity.states.adbState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppContext.getString("EC0098"))));
                return;
            default:
                mainActivity.connectionDialog.dismiss();
                mainActivity.updateLastDialogTime();
                mainActivity.states.updateUiCount(false);
                Intent intent = new Intent("android.intent.action.VIEW");
                // The store URI is built at run time from getPackageName, so it always points at
                // the running app's own package.
                StringBuilder sb = new StringBuilder("market://details?id=");
                sb.append(mainActivity.getPackageName());
                intent.setData(Uri.parse(sb.toString()));
                mainActivity.startActivity(intent);
                mainActivity.quitApp();
                return;
        }
    }
}
