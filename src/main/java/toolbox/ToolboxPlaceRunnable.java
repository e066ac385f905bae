/*
 * Refreshes the toolbox's cached size, clamps it into the screen and minimizes it again when its
 * minified flag is set.
 */
package toolbox;

import com.jalvalio.bypd.screen.input.LinearLayoutEx;

/**
 * Runs after a saved position was applied: keeps the toolbox inside the screen with its current
 * size, and hides it again if it was minimized when the screen was last left.
 */
public final class ToolboxPlaceRunnable implements Runnable {
    public final LinearLayoutEx toolbox;

    public ToolboxPlaceRunnable(LinearLayoutEx toolbox) {
        this.toolbox = toolbox;
    }

    @Override
    public void run() {
        toolbox.viewWidth = toolbox.getWidth();
        toolbox.viewHeight = toolbox.getHeight();
        // Clamping comes before minimize, so the position is fixed using the size read just above.
        toolbox.clampToBounds();
        if (toolbox.minified) {
            toolbox.minimize();
        }
    }
}
