/*
 * Decides the offline trial from the network time. onTimeReceived converts ntpTime to seconds and
 * compares it with the stored trialPurchaseTime and trialMaxSeconds. Inside the window it refills
 * the offline use count. The outcome is then posted to the main looper, where purchaseState and
 * trialExpired are set and either the core starts or the purchase popup shows.
 */
package app.billing;

import android.os.Handler;

import com.jalvalio.bypd.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.core.AppContext;
import app.log.Logger2;
import app.override.OverrideConfig;
import app.protocol.NtpTimeTask;

/**
 * The network time for the offline trial check (runs on the NTP task's thread). Inside the trial
 * window the offline uses start again from the maximum and the core starts; otherwise the trial
 * has expired and the purchase popup shows.
 */
public final class TrialTimeCallback implements NtpTimeTask.TimeCallback {
    public final MainActivity activity;
    public final SimpleDateFormat format;
    public final MainActivity callbackActivity;

    public TrialTimeCallback(MainActivity mainActivity, SimpleDateFormat format, MainActivity callbackActivity) {
        this.activity = mainActivity;
        this.format = format;
        this.callbackActivity = callbackActivity;
    }

    @Override
    public final void onTimeReceived(long ntpTime) {
        final OverrideConfig config = AppContext.config;
        // Integer division drops the milliseconds, so an ntpTime of 12,345 gives 12 seconds.
        final long seconds = ntpTime / 1000L;
        Logger2.debug("Network Time : %s", format.format(new Date(ntpTime)));
        // Both ends of the window are inclusive. Example: a purchase time of 1,000 with a maximum
        // of 600 accepts 1,000 through 1,600 and rejects 999 and 1,601. A time before the purchase
        // is rejected by the first test.
        final boolean inside = seconds >= config.trialPurchaseTime
                && (seconds - config.trialPurchaseTime) <= config.trialMaxSeconds;
        if (inside) {
            // The count is written on the calling thread before the post, so it is already
            // restored when the UI work runs.
            config.setTrialOfflineValidCount(config.trialOfflineMaxCount);
        }
        // The runnable captures inside, which is why that local is declared final.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inside) {
                    Logger2.debug("Network Time Trial Auth successful");
                    activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
                    activity.registerNsdService();
                    // registerPowerReceiver receives callbackActivity, while every other call goes
                    // to activity.
                    activity.registerPowerReceiver(callbackActivity);
                } else {
                    Logger2.debug("Network Time Trial expired");
                    activity.trialExpired = true;
                    activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
                    activity.showPurchaseDialog();
                }
            }
        });
    }
}
