/*
 * Draws video through AppContext.ffmpeg onto a plain SurfaceView from a private thread paced to
 * about 120 iterations per second. startRender replaces any running thread, surfaceDestroyed stops
 * it, and surfaceCreated restarts it when rendering had been started. The thread and stopRender
 * share renderThread and running to signal and wait for shutdown. The first surfaceCreated also
 * hands the activity to a DisplayStateUpdater on the main looper.
 */
package app.render;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvalio.bypd.ScreenActivity;
import app.core.AppContext;
import app.log.Logger2;

public final class HwAccelView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable, RenderSurface {
    /**
     * Held only until the first surfaceCreated, which clears it so later surface creations skip
     * the state update post.
     */
    public ScreenActivity activity;

    public HwAccelView(Context context) {
        super(context);
        getHolder().addCallback(this);
        // The context must be a ScreenActivity; any other context makes this cast throw.
        activity = (ScreenActivity) context;
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.HWACCEL;
    }

    @Override
    public SurfaceView getView() {
        return this;
    }

    @Override
    public void setVisible(int v) {
        setVisibility(v);
    }

    public Thread renderThread;
    public boolean started = false, running = false;

    @Override
    public synchronized void stopRender() {
        Logger2.verbose("enter");
        // Both the interrupt and the null field end the loop in run, and the wait below lasts at
        // most 300 × 100 ms, about 30 seconds.
        if (renderThread != null) {
            final Thread thread = renderThread;
            renderThread.interrupt();
            renderThread = null;
            // A loop that ended by throwing left running set, so the thread itself is watched too.
            for (int i = 300; running && thread.isAlive() && i > 0; --i) {
                SystemClock.sleep(100);
            }
        }
        Logger2.verbose("exit");
    }

    @Override
    public void startRender() {
        // Stopping first keeps at most one render thread per view.
        stopRender();
        Logger2.debug("startRender");

        renderThread = new Thread(this, "HWAccelerated Render Thread");
        renderThread.start();
        started = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.debug("surfaceCreated");

        if (activity != null) {
            ScreenActivity a = activity;
            activity = null;
            // The state update runs later as a main-looper message instead of inside this
            // callback.
            new Handler(a.getMainLooper()).post(new DisplayStateUpdater(a));
        }

        // surfaceDestroyed stops the thread, so a recreated surface restarts rendering only if
        // startRender was called before and its thread is not still running.
        if (this.started && renderThread == null) {
            renderThread = new Thread(this, "HWAccelerated Render Thread");
            renderThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRender();

        Logger2.debug("surfaceDestroyed");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger2.debug("surfaceChanged");
    }

    @Override
    public void run() {
        Logger2.verbose("enter");

        running = true;
        while (renderThread != null && !Thread.currentThread().isInterrupted()) {
            long frameStart = SystemClock.elapsedRealtime();
            try {
                // A nonzero delayed render count records a frame and calls drawSurface; a zero
                // count only records an idle tick.
                final boolean ok = AppContext.ffmpeg.getDelayedRenderCount() != 0;
                if (!ok) {
                    AppContext.fpsMonitor.onIdle();
                } else {
                    AppContext.fpsMonitor.onFrame();
                    AppContext.ffmpeg.drawSurface();
                }
            } finally {
                // This runs even when the body throws, before the exception ends the thread.
                // Example: a 3 ms iteration sleeps (long) 5.33 = 5 ms, while a 9 ms one gives
                // -0.67, which truncates to 0, so there is no sleep.
                final float renderDuration = SystemClock.elapsedRealtime() - frameStart;
                // frame budget of about 8.33 ms (120 frames per second)
                final long sleep = (long) (8.333333f - renderDuration);

                if (sleep > 0) {
                    SystemClock.sleep(sleep);
                }
            }
        }

        running = false;

        Logger2.verbose("exit");
    }
}
