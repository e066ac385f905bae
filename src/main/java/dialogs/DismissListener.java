/*
 * A click listener that dismisses the dialog stored in the About activity's dialog field.
 */
package dialogs;

import android.view.View;

import com.jalvalio.bypd.AboutActivity;

/**
 * Closes the About screen's alert dialog when its button is clicked.
 */
public final class DismissListener implements View.OnClickListener {
    public final AboutActivity activity;

    public DismissListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The field is read when the click happens, so it must be set before any click or this
        // throws NullPointerException.
        activity.dialog.dismiss();
    }
}
