/*
 * Timer task that turns too many silent keep-alive periods into a disconnect broadcast. The
 * broadcast carries KEEPALIVE_TIMEOUT and the monitor's connection type, and the task then stops
 * the monitor.
 */
package app.protocol;

import android.content.Intent;

import broadcast.BroadcastHelper;
import app.core.AppContext;
import app.log.Logger2;

import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask {
    public final KeepAliveMonitor monitor;

    public KeepAliveTask(KeepAliveMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // A packet since the last run clears both the flag and the miss count, so only consecutive
        // silent runs count.
        if (monitor.received) {
            monitor.received = false;
            monitor.missedCount = 0;
            return;
        }

        // With maxMissed at 3, silent runs log counts 1, 2 and 3, and the fourth silent run in a
        // row reaches the broadcast.
        if (monitor.missedCount < monitor.maxMissed) {
            Logger2.warn("number of missing keep alive packet : %d", ++monitor.missedCount);
            return;
        }

        BroadcastHelper broadcaster = AppContext.broadcaster;
        // With no broadcaster the broadcast is skipped, but reset still runs.
        if (broadcaster != null) {
            Intent intent = new Intent("com.jalvalio.bypd.CORE_STATE")
                .putExtra("STATE", ConnectionState.SOCKET_DISCONNECTED)
                .putExtra("SUB_STATE", ConnectionState.DisconnectReason.KEEPALIVE_TIMEOUT)
                .putExtra("CONNECT_TYPE", monitor.connectType);
            broadcaster.sendBroadcast(intent);
        }
        // reset cancels the monitor's timer, so this task does not run again after the current
        // run.
        monitor.reset();
    }
}
