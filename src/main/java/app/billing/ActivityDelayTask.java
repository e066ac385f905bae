/*
 * Runnable that does one of two things to a MainActivity when it runs. Kind 0 clears the
 * activity's backPressedOnce flag, and any other kind calls checkRequirements on that same
 * activity.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

final public class ActivityDelayTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    /**
     * kind only chooses the branch in run(). activity is dereferenced in both branches.
     */
    public ActivityDelayTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                activity.backPressedOnce = false;
                break;
            default:
                activity.checkRequirements(activity);
                break;
        }
    }
}
