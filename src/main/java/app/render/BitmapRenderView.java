package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvalio.bypd.jni.FFmpeg;

import app.core.AppContext;
import app.log.Logger2;

/**
 * Draws each frame into a new bitmap and copies it to the surface on its own thread, paced to
 * about 60 frames per second.
 */
public final class BitmapRenderView extends SurfaceView implements SurfaceHolder.Callback, Runnable, RenderSurface {
    public final SurfaceHolder surfaceHolder;
    public boolean running = false;
    public Thread renderThread;
    public Matrix canvasMatrix;

    public BitmapRenderView(Context context) {
        super(context);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.BITMAP;
    }

    @Override
    public SurfaceView getView() {
        return this;
    }

    @Override
    public void startRender() {
        // Stopping first means at most one render thread runs at a time.
        stopRender();

        Logger2.info("startRender");

        this.renderThread = new Thread(this,"Bitmap Render Thread");
        this.renderThread.start();
    }

    @Override
    public synchronized void stopRender() {
        if(this.renderThread != null) {
            // Clearing renderThread also ends the loop, because run checks it as well as the
            // interrupt flag. After 300 polls, or once the thread has died (a loop that threw
            // left running set), this returns even if running is still true.
            final Thread thread = this.renderThread;
            this.renderThread.interrupt();
            this.renderThread = null;
            // wait up to 30 seconds for the render loop to finish
            int i = 300;
            while (this.running && thread.isAlive()) {
                if(i-- <= 0)
                    break;
                SystemClock.sleep(100);
            }
        }
    }

    @Override
    public void run() { // called by draw thread
        SurfaceHolder surfaceHolder = this.surfaceHolder;
        this.running = true;
        while (this.renderThread != null && !Thread.currentThread().isInterrupted()) {
            long ts = SystemClock.elapsedRealtime();

            try {
                // When no render is pending, the frame queue is told to skip this frame.
                if(AppContext.ffmpeg.getDelayedRenderCount() != 0) {
                    // A view not laid out yet has no size to make a bitmap of.
                    if (getWidth() == 0 || getHeight() == 0) continue;
                    AppContext.fpsMonitor.onFrame();
                    // render frame
                    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    // render to bitmap
                    boolean result = AppContext.ffmpeg.draw(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    // if render failed skip render to surface
                    if (result) {
                        Canvas canvas = surfaceHolder.lockCanvas(null);
                        if (canvas != null) {
                            canvas.drawBitmap(bitmap, canvasMatrix, null);
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        } else {
                            Logger2.error("lockCanvas failed");
                        }

                    }
                    // Recycled on every pass, drawn or not, since a new bitmap is created for each
                    // frame.
                    bitmap.recycle();
                }else{
                    AppContext.fpsMonitor.onIdle();
                }
            } finally {
                // Sleeps for the rest of a 16.67 ms slot. A 5 ms frame sleeps 11 ms, and a 20 ms
                // frame does not sleep. Running in finally keeps the pacing even when drawing
                // throws.
                ts = (long) (16.666666f - (SystemClock.elapsedRealtime()-ts));
                if(ts > 0) SystemClock.sleep(ts);
            }
        }
        this.running = false;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.debug("surfaceCreated");
        // The view's transform matrix, captured when the surface appears and used for every
        // drawBitmap.
        canvasMatrix = getMatrix();
        // Starts the loop only if startRender has not already done so.
        if (this.renderThread == null) {
            this.renderThread = new Thread(this,"Bitmap Render Thread");
            this.renderThread.start();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger2.debug("surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop locks this holder's canvas, so it has to stop before the surface goes away.
        stopRender();

        Logger2.debug("surfaceDestroyed");
    }

    @Override
    public void setVisible(int visible) {
        this.setVisibility(visible);
    }
}
