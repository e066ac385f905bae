/*
 * Runs on the main looper once HwAccelView posts it. With display info present it requests the
 * display start and marks the display found but not yet initialized; otherwise it marks the
 * display not found.
 */
package app.render;

import com.jalvalio.bypd.ScreenActivity;
import app.core.AppContext;
import app.log.Logger2;

public final class DisplayStateUpdater implements Runnable {
    public final ScreenActivity activity;

    public DisplayStateUpdater(ScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppContext.getDisplayInfo() == null) {
            Logger2.warn("selected not found, do not call requestStartDisplay");
            activity.rendererState = ScreenActivity.RendererState.RENDERER_STATE_DISPLAY_NOT_FOUND;
        } else {
            AppContext.dataCore.requestStartDisplay();
            activity.rendererState = ScreenActivity.RendererState.RENDERER_STATE_DISPLAY_FOUND_BUT_NOT_INITIALIZED;
        }
    }
}
