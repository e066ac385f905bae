/*
 * Callback contract for renderer frame statistics. reset and setRenderType configure the monitor,
 * and the other methods are per-frame events.
 */
package monitor;

import app.render.RenderSurface;

/**
 * Frame statistics of the renderers: the render loops report each drawn frame (onFrame) and each
 * pass with nothing to draw (onIdle); the GL renderer also brackets its drawing.
 */
public interface FpsMonitor {
    void reset();

    void setRenderType(RenderSurface.RenderType type);

    void onFrame();

    void onIdle();

    void beginDraw();

    void endDraw();
}
