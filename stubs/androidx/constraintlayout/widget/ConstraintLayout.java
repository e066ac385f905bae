/*
 * Stand-in for AndroidX ConstraintLayout (its AAR is not on a Maven class path): a FrameLayout, so
 * layouts that name it inflate and its children can be placed and clicked; constraints are not read.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Children get FrameLayout params, so they stack top-left rather than where constraints would put
 * them.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
