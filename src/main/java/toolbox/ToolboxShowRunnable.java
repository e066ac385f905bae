/*
 * Brings the toolbox to the front, refreshes its cached width and height, and clamps it into the
 * screen.
 */
package toolbox;

import com.jalvalio.bypd.screen.input.LinearLayoutEx;

/**
 * Runs after the minimized toolbox was made visible again: raises it above the picture and keeps
 * it inside the screen.
 */
public final class ToolboxShowRunnable implements Runnable {
    public final LinearLayoutEx toolbox;

    public ToolboxShowRunnable(LinearLayoutEx toolbox) {
        this.toolbox = toolbox;
    }

    @Override
    public void run() {
        toolbox.bringToFront();
        // The size is read when the runnable runs, after the view was made visible, so clamping
        // uses its shown size.
        toolbox.viewWidth = toolbox.getWidth();
        toolbox.viewHeight = toolbox.getHeight();
        toolbox.clampToBounds();
    }
}
