/*
 * Turns two asynchronous answers into MainActivity calls. The offline licence result becomes
 * LicenseCallback.allow or dontAllow. The update result either starts the update flow, or sets
 * updateState to CONFIRMED and calls checkRequirements again.
 */
package app.billing;

import android.content.IntentSender;

import com.jalvalio.bypd.MainActivity;

import app.core.AppContext;
import app.log.Logger2;
import app.pending.PendingActions;
import app.protocol.CheckTask;
import support.AppUpdateInfoListener;

/**
 * Serves two callers. run(): the licence step with the network off, which answers with the
 * licence result stored by the last online check (STRONGLY_COUPLED). onUpdateInfoAvailable(): the
 * update check's answer; an available update starts the update flow (request 33277), otherwise
 * the update step is passed.
 */
public final class ResultListener implements CheckTask.Listener, AppUpdateInfoListener {
    /** The update service's UPDATE_AVAILABLE. */
    public static final int UPDATE_AVAILABLE = 2;

    public final MainActivity activity;
    /**
     * When run is used, target must be a MainActivity.LicenseCallback, because run casts it
     * without a check.
     */
    public final Object target;

    public ResultListener(MainActivity mainActivity, Object target) {
        this.activity = mainActivity;
        this.target = target;
    }

    @Override
    public final void run() {
        Logger2.debug("network is off");
        MainActivity.LicenseCallback callback = (MainActivity.LicenseCallback) target;
        int reason = AppContext.config.stronglyCoupled;
        // Only the exact stored value 256 calls allow. Every other value is passed unchanged to
        // dontAllow.
        if (reason == 256) {
            callback.allow(reason);
        } else {
            callback.dontAllow(reason);
        }
    }

    @Override
    public final void onUpdateInfoAvailable(Object result) {
        // result must be a PendingActions, because the cast is unchecked. Its type field is
        // compared with UPDATE_AVAILABLE.
        PendingActions info = (PendingActions) result;
        Logger2.debug("update availability : %d", info.type);
        if (info.type == UPDATE_AVAILABLE) {
            try {
                // A successful launch returns early and leaves updateState unchanged, so this step
                // is not marked CONFIRMED here.
                if (activity.updateManager.launch(info, activity)) {
                    // onActivityResult lowers it for request 33277
                    activity.states.updateUiCount(true);
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                Logger2.exception(e, "failed to start the update flow");
            }
        }
        activity.states.updateState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
        activity.checkRequirements(activity);
    }
}
