/*
 * Handles the notice popup's opt-out button. It records notice.noticeId through
 * AppContext.config.dismissNotice and closes the popup. It then marks noticeState as CONFIRMED and
 * posts MainActivityRunnable with action 0 to the main looper to resume start-up.
 */
package app.billing;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvalio.bypd.MainActivity;

import app.core.AppContext;
import app.notice.NoticeTask;

/**
 * "Do not show again" of the notice popup: stores the shown notice's id among the dismissed ones,
 * closes the popup and continues the start-up checks.
 */
public final class NoticeDoNotShowListener implements View.OnClickListener {
    public final MainActivity activity;
    public final NoticeTask.NoticeParser.Notice notice;
    public final PopupWindow popup;

    /** localized is the notice shown (NoticeTask puts the global one there when no other matched). */
    public NoticeDoNotShowListener(MainActivity mainActivity, NoticeTask.NoticeParser.Notice localized,
            NoticeTask.NoticeParser.Notice globally, PopupWindow popup) {
        this.activity = mainActivity;
        this.notice = localized;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        // The id is recorded before the popup is dismissed and before anything is posted.
        AppContext.config.dismissNotice(notice.noticeId);
        popup.dismiss();
        activity.states.noticeState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
        // The runnable is posted rather than called, so the next start-up step runs after this
        // click handler returns.
        new Handler(activity.getMainLooper()).post(new MainActivityRunnable(activity, 0));
    }
}
