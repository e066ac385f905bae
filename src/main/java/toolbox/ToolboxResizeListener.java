/*
 * A two-pass layout listener. The first pass scales the buttons by the ratio, and the second
 * records the new size, clamps the toolbox and unregisters.
 */
package toolbox;

import android.view.ViewTreeObserver;

import com.jalvalio.bypd.screen.input.LinearLayoutEx;

/**
 * Applies a saved size ratio to the toolbox's buttons on the next layout, then, on the layout
 * that shows the new size, keeps the toolbox inside the screen and stops listening.
 */
public final class ToolboxResizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LinearLayoutEx toolbox;
    public final float ratio;
    public boolean scaled = false;

    public ToolboxResizeListener(LinearLayoutEx toolbox, float ratio) {
        this.toolbox = toolbox;
        this.ratio = ratio;
    }

    @Override
    public void onGlobalLayout() {
        // The first pass only scales and then returns, because the sizes read at this point would
        // still be the unscaled ones. The flag makes sure the ratio is applied only once.
        if (!scaled) {
            scaled = true;
            LinearLayoutEx.scaleChildren(toolbox, ratio);
            return;
        }
        // Removing the listener here keeps it from scaling or clamping again on later layouts,
        // such as those caused by dragging.
        toolbox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        toolbox.viewWidth = toolbox.getWidth();
        toolbox.viewHeight = toolbox.getHeight();
        toolbox.clampToBounds();
    }
}
