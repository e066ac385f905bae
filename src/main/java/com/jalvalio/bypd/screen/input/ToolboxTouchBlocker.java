/*
 * Touch listener that swallows events while the owning toolbox's touchBlocked flag is set and
 * otherwise lets the view handle them.
 */
package com.jalvalio.bypd.screen.input;

import android.view.MotionEvent;
import android.view.View;

public final class ToolboxTouchBlocker implements View.OnTouchListener {

    public final LinearLayoutEx layout;

    public ToolboxTouchBlocker(LinearLayoutEx layout) {
        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (layout.touchBlocked) {
            return true;
        }
        return false;
    }
}
