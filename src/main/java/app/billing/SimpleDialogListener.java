/*
 * Handles a click that dismisses currentDialog, clears the reference and lowers the UI count. It
 * does nothing else, so the purchase popup underneath stays open.
 */
package app.billing;

import android.content.Context;
import android.view.View;

import com.jalvalio.bypd.MainActivity;

/**
 * Button of the simple dialog shown over the purchase popup: closes the dialog.
 */
public final class SimpleDialogListener implements View.OnClickListener {
    public final MainActivity activity;

    public SimpleDialogListener(MainActivity mainActivity, Context context, int action) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.currentDialog.dismiss();
        activity.currentDialog = null;
        activity.states.updateUiCount(false);
    }
}
