/*
 * Handles the button of the billing error dialog. It dismisses the current dialog, clears the
 * reference, lowers the UI count and then calls quitApp.
 */
package app.billing;

import android.view.View;

import com.jalvalio.bypd.MainActivity;

/**
 * Button of the billing error dialog (showLicenseError): closes it and quits the app, since
 * purchases cannot be checked.
 */
public final class LicenseErrorClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public LicenseErrorClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        mainActivity.currentDialog.dismiss();
        mainActivity.currentDialog = null;
        // The count is lowered before quitting, to match the dialog that has just closed.
        mainActivity.states.updateUiCount(false);
        mainActivity.quitApp();
    }
}
