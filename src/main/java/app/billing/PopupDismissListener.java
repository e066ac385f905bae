/*
 * Handles the notice popup's close button. Unlike NoticeDoNotShowListener, it records no notice
 * id, so the same notice can be shown on a later start.
 */
package app.billing;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvalio.bypd.MainActivity;

/**
 * Close button of the notice popup: closes it and continues the start-up checks.
 */
public final class PopupDismissListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popup;

    public PopupDismissListener(MainActivity mainActivity, PopupWindow popup, int action) {
        this.activity = mainActivity;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        // Set before posting, so noticeState is already CONFIRMED when MainActivityRunnable runs.
        activity.states.noticeState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
        new Handler(activity.getMainLooper()).post(new MainActivityRunnable(activity, 0));
    }
}
