/*
 * Handles a click that closes currentDialog exactly as PromptCancelListener does, then posts
 * MainActivityRunnable with action 0 to resume the start-up checks.
 */
package app.billing;

import android.os.Handler;
import android.view.View;

import com.jalvalio.bypd.MainActivity;

/**
 * Confirm button of the prompt dialog: closes it and continues the start-up checks.
 */
public final class PromptConfirmListener implements View.OnClickListener {
    public final MainActivity activity;
    public final MainActivity callbackActivity;

    public PromptConfirmListener(MainActivity mainActivity, MainActivity callbackActivity) {
        this.activity = mainActivity;
        this.callbackActivity = callbackActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentDialog.dismiss();
        activity.currentDialog = null;
        activity.states.updateUiCount(false);
        // Both the handler and the runnable use callbackActivity rather than activity, so the
        // checks resume on whichever MainActivity was passed as the callback.
        new Handler(callbackActivity.getMainLooper()).post(new MainActivityRunnable(callbackActivity, 0));
    }
}
