/*
 * Common contract for render views: start and stop rendering, report one of three render types,
 * and expose the SurfaceView.
 */
package app.render;

import android.view.SurfaceView;

public interface RenderSurface {
    void startRender();

    void stopRender();

    RenderType getRenderType();

    SurfaceView getView();

    void setVisible(int visibility);

    public static enum RenderType {
        HWACCEL, GLES, BITMAP;

        private RenderType() {
        }
    }
}
