/*
 * Adds up drawn frames and draw time over a period of at least one second. On the first onFrame or
 * onIdle call after that second, it formats one line of rates from these counts and the latency
 * tracker's, posts it on the EventBus and starts a new period. Every entry point is synchronized,
 * so the counters and the period start change together.
 */
package app.encode;

import android.os.SystemClock;

import org.greenrobot.eventbus.EventBus;

import app.core.AppContext;
import app.protocol.BusMessage;
import app.render.RenderSurface;
import monitor.FpsMonitor;

/**
 * The frame monitor used when the FPS view is on: it counts drawn frames and, about once a
 * second, posts the FPS text (drawn and received frames per second, mean receive time) on the bus.
 */
public final class CountingFpsMonitor implements FpsMonitor {
    private RenderSurface.RenderType renderType;
    private int frames;
    private long drawTime;
    private long drawStart;
    private long periodStart = SystemClock.elapsedRealtime();

    @Override
    public synchronized void reset() {
        frames = 0;
        drawTime = 0;
        periodStart = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void setRenderType(RenderSurface.RenderType type) {
        renderType = type;
    }

    @Override
    public synchronized void onFrame() {
        frames++;
        postIfDue();
    }

    @Override
    public synchronized void onIdle() {
        postIfDue();
    }

    @Override
    public synchronized void beginDraw() {
        drawStart = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void endDraw() {
        // Pairs with the latest beginDraw call. The sum over the period gives the mean draw time
        // per frame.
        drawTime += SystemClock.elapsedRealtime() - drawStart;
    }

    private void postIfDue() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - periodStart;
        // onIdle also lands here, so a period can end and the text can update even when no new
        // frame was drawn.
        if (elapsed < 1000) return;
        int[] received = AppContext.getLatencyTracker().takeCounts();
        String text = String.format("%s %.1f fps, recv %.1f fps, %d ms",
                renderType, frames * 1000f / elapsed, received[0] * 1000f / elapsed, received[1]);
        // The integer mean per drawn frame: 300 ms over 75 frames gives 4 ms. Math.max avoids
        // dividing by zero when no frame was counted.
        if (drawTime > 0) text += String.format(", draw %d ms", drawTime / Math.max(frames, 1));
        frames = 0;
        drawTime = 0;
        periodStart = now;
        EventBus.getDefault().post(new BusMessage(text));
    }
}
