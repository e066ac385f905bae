/*
 * Holds keep-alive limits read once from AppContext.config, plus the state KeepAliveTask checks on
 * each timer run: whether a packet arrived since the last run, and how many runs in a row saw
 * none.
 */
package app.protocol;

import app.core.AppContext;
import app.override.OverrideConfig;
import debug.EventTracer;

import java.util.Timer;

public final class KeepAliveMonitor {
    public Timer timer;
    public final int maxMissed;
    public final int timeoutMs;
    public boolean received;
    public int missedCount;
    public final ProtocolType connectType;

    public KeepAliveMonitor(ProtocolType connectType) {
        EventTracer.checkNotNull(AppContext.config);
        OverrideConfig config = AppContext.config;
        this.maxMissed = config.keepAliveMaxRetries;
        this.timeoutMs = config.keepAliveTimeout;
        this.connectType = connectType;
    }
    
    /**
     * Cancels and drops the timer so no further task runs, then clears the missed count and the
     * received flag.
     */
    public synchronized void reset() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        missedCount = 0;
        received = false;
    }
}
