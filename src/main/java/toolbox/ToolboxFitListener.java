/*
 * A global-layout listener that works over two layout passes. The first pass measures the toolbox
 * and, if it is too tall, scales its buttons and saves the ratio. A later pass records the
 * resulting size, clamps the toolbox into the screen and unregisters.
 */
package toolbox;

import android.view.View;
import android.view.ViewTreeObserver;

import com.jalvalio.bypd.screen.input.LinearLayoutEx;

import app.core.AppContext;

/**
 * For a toolbox that is cut off by the screen's height: shrinks its buttons so that all of them
 * fit, saves that ratio (TOOLBOX_RESIZE_RATIO, applied by ToolboxResizeListener next time), and
 * on the layout that shows the new size keeps the toolbox inside the screen.
 */
public final class ToolboxFitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LinearLayoutEx toolbox;
    /** The toolbox's width before the fit. */
    public final int width;
    public boolean scaled = false;

    public ToolboxFitListener(LinearLayoutEx toolbox, int width) {
        this.toolbox = toolbox;
        this.width = width;
    }

    @Override
    public void onGlobalLayout() {
        if (!scaled) {
            scaled = true;
            // The buttons' full length along the bar, against the room the screen leaves them.
            int length = 0;
            for (int i = 0; i < toolbox.getChildCount(); i++) {
                View child = toolbox.getChildAt(i);
                if (child.getVisibility() != View.GONE) length += child.getHeight();
            }
            int room = toolbox.screenHeight - toolbox.getPaddingTop() - toolbox.getPaddingBottom();
            // For example, buttons 1000 px long with 800 px of room give a ratio of 0.8. If the
            // toolbox already fits, or either size is 0, nothing is scaled and the same pass goes
            // straight to clamping.
            if (length > 0 && room > 0 && room < length) {
                float ratio = room / (float) length;
                LinearLayoutEx.scaleChildren(toolbox, ratio);
                AppContext.config.preferences.edit().putFloat("TOOLBOX_RESIZE_RATIO", ratio).apply();
                // Returning keeps the listener for the layout pass that follows the scaling.
                // scaled is already true by then, so that pass goes to clamping.
                return;
            }
        }
        toolbox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // The size is stored only after the scaled layout, so clamping uses the final size.
        toolbox.viewWidth = toolbox.getWidth();
        toolbox.viewHeight = toolbox.getHeight();
        toolbox.clampToBounds();
    }
}
