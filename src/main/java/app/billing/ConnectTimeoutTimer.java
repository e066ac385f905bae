/*
 * Counts down a connect timeout in one-second ticks. When it runs out, it tears the connection
 * down and shows the failure dialog built from four string-table texts.
 */
package app.billing;

import android.os.CountDownTimer;

import com.jalvalio.bypd.MainActivity;
import app.protocol.FrameQueueCounter;
import app.protocol.ProtocolType;
import app.log.Logger2;
import app.core.AppContext;

public final class ConnectTimeoutTimer extends CountDownTimer {
    public final MainActivity activity;

    public ConnectTimeoutTimer(long millisInFuture, MainActivity mainActivity) {
        super(millisInFuture, 1000L);
        this.activity = mainActivity;
    }

    @Override // android.os.CountDownTimer
    public final void onFinish() {
        Logger2.debug("connect timeout, will show connection failure alert");
        // Teardown runs in a fixed order before the dialog: keep-alive monitoring is released for
        // all protocols, the frame queue timer is stopped if a counter exists, and then the
        // sockets are stopped.
        AppContext.releaseKeepAliveMonitor(ProtocolType.ALL);
        FrameQueueCounter frameQueueCounter = AppContext.frameQueueCounter;
        if (frameQueueCounter != null) {
            frameQueueCounter.stopTimer();
        }
        AppContext.connectionManager.stopSockets();
        MainActivity mainActivity = this.activity;
        mainActivity.cancelConnectTimeout();
        mainActivity.showDialog(AppContext.getString("EC0096"), AppContext.getString("EC0099"), AppContext.getString("EC0009"), AppContext.getString("EC0003"));
    }

    @Override // android.os.CountDownTimer
    public final void onTick(long millisUntilFinished) {
        // Ticks only log, at the 1000 ms interval set in the constructor. All real work happens in
        // onFinish.
        Logger2.info("ticking");
    }
}
