/*
 * Handles a click that dismisses currentDialog, clears it and lowers the UI count. Unlike
 * PromptConfirmListener it posts nothing, so the start-up checks do not continue from here.
 */
package app.billing;

import android.view.View;

import com.jalvalio.bypd.MainActivity;

/**
 * Cancel button of the prompt dialog: closes it.
 */
public final class PromptCancelListener implements View.OnClickListener {
    public final MainActivity activity;

    public PromptCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentDialog.dismiss();
        activity.currentDialog = null;
        activity.states.updateUiCount(false);
    }
}
