/*
 * Holds two button handlers chosen by action. Action 0 closes the connection dialog and restarts
 * the sockets when every requirement is met, in the same steps as ConnectRetryClickListener. Any
 * other action closes the license callback's current dialog, opens the store home page and quits.
 */
package app.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvalio.bypd.MainActivity;
import app.log.Logger2;
import app.core.AppContext;

import java.io.IOException;

public final class StoreClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public StoreClickListener(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The target is a MainActivity for action 0 and a MainActivity.LicenseCallback otherwise.
        // A mismatch throws ClassCastException at the cast.
        Object obj = this.target;
        switch (action) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.connectionDialog.dismiss();
                mainActivity.updateLastDialogTime();
                mainActivity.states.updateUiCount(false);
                // With any requirement unmet, the dialog is still closed and recorded, but no
                // sockets are started.
                if (mainActivity.states.allRequirementsMet()) {
                    try {
                        AppContext.connectionManager.startSockets();
                        Logger2.info("connection manager started");
                        return;
                    } catch (IOException e) {
                        Logger2.exception(e, "failed to start connection manager");
                        return;
                    }
                }
                return;
            default:
                MainActivity activity = ((MainActivity.LicenseCallback) obj).activity;
                activity.currentDialog.dismiss();
                activity.states.updateUiCount(false);
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/")));
                // quitApp follows startActivity, so the store page is launched before this app
                // exits.
                activity.quitApp();
                return;
        }
    }
}
