/*
 * Shared callback for the trial button, the update check and the NTP lookup. Each method updates
 * at most one ConfirmStates field and then hands control back to MainActivity. It does this either
 * by calling checkRequirements or by posting work to the main looper.
 */
package app.billing;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Handler;

import com.jalvalio.bypd.MainActivity;

import app.log.Logger2;
import app.protocol.CheckTask;
import app.protocol.NtpTimeTask;
import tasks.FailureListener;

/**
 * Serves three callers. run(): the trial button with the network on, which lets the user choose
 * the Google account whose trial is looked up (the result comes back as request 33278).
 * onFailure(): the update check failed, so the update step is passed. onTimeReceived(): the NTP
 * time could not be read, so the trial is not confirmed and the purchase popup shows.
 */
public final class FallbackListener implements CheckTask.Listener, FailureListener, NtpTimeTask.TimeCallback {
    public static final int REQUEST_MAIN_ACCOUNT = 33278;

    public final MainActivity activity;

    public FallbackListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        Logger2.debug("network is on");
        // The chooser is limited to the "com.google" account type and has no preselected account
        // or extra options.
        final Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        // Posted to the main looper, so the chooser activity starts on that thread whichever
        // thread calls run.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(chooser, REQUEST_MAIN_ACCOUNT);
            }
        });
    }

    @Override
    public final void onFailure(Exception e) {
        // e may be null here, in which case a null message is logged.
        Logger2.error("update check failed : %s", e != null ? e.getMessage() : null);
        // A failed update check is treated as passed: updateState becomes CONFIRMED before
        // checkRequirements runs again.
        activity.states.updateState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
        activity.checkRequirements(activity);
    }

    @Override
    public final void onTimeReceived(long ntpTime) {
        Logger2.warn("failed to get the network time");
        activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;
        new Handler(activity.getMainLooper()).post(new PopupDismissRunnable(activity, 1));
    }
}
