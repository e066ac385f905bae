/*
 * Posts a MainActivity step chosen by action. Action 1 shows the alert dialog, and 0, 2 and every
 * other value run checkRequirements.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

public final class MainActivityRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity mainActivity, int action) {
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
                mainActivity.showAlertDialog(mainActivity);
                return;
            case 2:
                mainActivity.checkRequirements(mainActivity);
                return;
            default:
                // DialogActionClickListener posts action 3 and PurchaseCheckCallback posts action
                // 4. Both land in this default branch and re-check requirements.
                mainActivity.checkRequirements(mainActivity);
                return;
        }
    }
}
