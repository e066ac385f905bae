/*
 * Implements every FpsMonitor call as an empty method, so callers report frames and draws
 * unconditionally while nothing is counted, timed or posted.
 */
package app.encode;

import app.render.RenderSurface;
import monitor.FpsMonitor;

/**
 * The frame monitor used when the FPS view is off: it keeps nothing.
 */
public final class NullFpsMonitor implements FpsMonitor {
    @Override
    public void reset() {
    }

    @Override
    public void setRenderType(RenderSurface.RenderType type) {
    }

    @Override
    public void onFrame() {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void beginDraw() {
    }

    @Override
    public void endDraw() {
    }
}
