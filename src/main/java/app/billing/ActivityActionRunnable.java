/*
 * Runs one of four MainActivity UI steps, picked by an action code, so that the step can be posted
 * as a Runnable to the main thread.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityActionRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                // Action 0 calls updateUiCount(true) and then shows the connection dialog.
                // TaskRunnable posts this action when it builds that dialog off the main thread.
                mainActivity.states.updateUiCount(true);
                mainActivity.connectionDialog.show();
                return;
            case 1:
                mainActivity.checkRequirements(mainActivity);
                return;
            case 2:
                mainActivity.showLicenseError(-99);
                return;
            default:
                mainActivity.showAlertDialog(mainActivity);
                return;
        }
    }
}
