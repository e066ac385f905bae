/*
 * Handles a button that closes the init error dialog and opens the system settings screen,
 * expecting a result back.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jalvalio.bypd.MainActivity;
import app.log.Logger2;

public final class SettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final MainActivity resultActivity;

    public SettingsClickListener(MainActivity mainActivity, MainActivity resultActivity) {
        this.activity = mainActivity;
        this.resultActivity = resultActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Dialog dialog = mainActivity.initErrorDialog;
        if (dialog != null) {
            dialog.dismiss();
            mainActivity.initErrorDialog = null;
        }
        // updateUiCount(false) runs whether or not a dialog was actually dismissed above.
        mainActivity.states.updateUiCount(false);
        Logger2.info("enter. goto settings activity");
        Intent intent = new Intent("android.settings.SETTINGS");
        // The result returns to resultActivity with request code 33274, which its result handling
        // must match to recognise the return from settings.
        this.resultActivity.startActivityForResult(intent, 33274);
    }
}
