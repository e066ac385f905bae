/*
 * Runs one of two deferred jobs by action. Action 0 re-runs checkRequirements for the MainActivity
 * that owns a CoreRenderView, and any other action calls remove() on the target cast to d6.n_2.
 */
package app.billing;

import com.jalvalio.bypd.MainActivity;

public final class RemovalRunnable implements Runnable {
    public final int action;
    public final Object target;

    public RemovalRunnable(int action, Object obj) {
        this.action = action;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.target;
        switch (action) {
            case 0:
                MainActivity.CoreRenderView coreRenderView = (MainActivity.CoreRenderView) obj;
                coreRenderView.owner.checkRequirements(coreRenderView.owner);
                return;
            default:
                ((d6.n_2) obj).remove();
                return;
        }
    }
}
