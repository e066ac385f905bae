/*
 * Settles the purchase state of MainActivity from one of two sources: the billing controller after
 * an online check, or the stored config flag when the network is off. Each confirmed path sets
 * CONFIRMED, registers the NSD service and then the power receiver. Each unconfirmed path falls
 * back to checkOfflineTrial.
 */
package app.billing;

import android.os.Handler;

import com.jalvalio.bypd.MainActivity;
import app.protocol.CheckTask;
import app.protocol.TrialCheckTask;
import app.billing2.IabManager;
import app.log.Logger2;
import app.core.AppContext;

/**
 * One object serves three callbacks. onComplete handles the result of the online purchase
 * check. run() handles action 0 (network off) and any other action (confirmation needed).
 */
public final class PurchaseCheckCallback implements CheckTask.Listener, IabManager.IabListener, TrialCheckTask.Action {
    public final int action;
    public final MainActivity activity;
    /**
     * The activity that is passed to registerPowerReceiver and checkOfflineTrial, and whose main
     * looper receives the posted runnable. It is kept separately from activity.
     */
    public final MainActivity callbackActivity;

    public PurchaseCheckCallback(MainActivity mainActivity, MainActivity callbackActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
        this.callbackActivity = callbackActivity;
    }

    @Override // app.billing2.IabManager.IabListener
    public final void onComplete() {
        MainActivity mainActivity = this.activity;
        if (mainActivity.billingController.purchased) {
            Logger2.debug("purchase status is true!!");
            mainActivity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
            // The flag and the purchase time are written in two separate edits, each applied on
            // its own. The state is already CONFIRMED before NSD registration starts.
            AppContext.config.preferences.edit().putBoolean("IAB_PURCHASE", true).apply();
            AppContext.config.preferences.edit().putLong("IAB_PURCHASETIME", mainActivity.billingController.purchaseTime).apply();
            mainActivity.registerNsdService();
            MainActivity callbackActivity = this.callbackActivity;
            mainActivity.registerPowerReceiver(callbackActivity);
            return;
        }
        Logger2.debug("checkPurchase = not Purchased. status : %s", mainActivity.states.purchaseState);
        mainActivity.checkOfflineTrial(this.callbackActivity);
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        MainActivity mainActivity = this.activity;
        MainActivity callbackActivity = this.callbackActivity;
        switch (action) {
            case 0:
                // The decision rests on iapPurchased alone. The current time and the stored
                // purchase time are only written to the log.
                if (AppContext.config.iapPurchased) {
                    Logger2.debug("Network is off, but already purchased");
                    StringBuilder sb = new StringBuilder("store purchase time. current unixTime = ");
                    sb.append(System.currentTimeMillis());
                    sb.append("  purchaseTime = ");
                    sb.append(AppContext.config.iapPurchaseTime);
                    Logger2.debug(sb.toString());
                    Logger2.debug("check purchase success!!");
                    mainActivity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
                    mainActivity.registerNsdService();
                    mainActivity.registerPowerReceiver(callbackActivity);
                    return;
                }
                Logger2.debug("Network is off, and not licensed yet");
                mainActivity.checkOfflineTrial(callbackActivity);
                return;
            default:
                // Any action other than 0 sets NEED_CONFIRM and posts MainActivityRunnable action
                // 4 to callbackActivity's main looper. Action 4 falls to that class's default
                // branch, which calls checkRequirements on activity.
                mainActivity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
                new Handler(callbackActivity.getMainLooper()).post(new MainActivityRunnable(mainActivity, 4));
                return;
        }
    }
}
