/*
 * Posts a requirements re-check for MainActivity. Action codes 0 through 3 all call
 * checkRequirements with the activity itself, and any other code shows the alert dialog.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

public final class ActivityRestartRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActivityRestartRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0:
                mainActivity.checkRequirements(mainActivity);
                return;
            case 1:
                mainActivity.checkRequirements(mainActivity);
                return;
            case 2:
                mainActivity.checkRequirements(mainActivity);
                return;
            case 3:
                mainActivity.checkRequirements(mainActivity);
                return;
            default:
                // Any new code above 3 lands here and shows the alert dialog, so a code meant to
                // trigger a re-check needs its own case above.
                mainActivity.showAlertDialog(mainActivity);
                return;
        }
    }
}
