/*
 * A draggable floating toolbox that the user moves by touch. While intercepting is set, children
 * get no touches and onTouchEvent drags the whole box. It switches between vertical and horizontal
 * layout depending on how close the finger is to the side edges. clampToBounds then snaps the box
 * to screen edges and centre lines. On release the position and orientation go to preferences, and
 * minimize hides the box and shows an open button in the activity. screenWidth and screenHeight
 * are read but never assigned here, so they must hold the screen size before a drag starts.
 */
package com.jalvalio.bypd.screen.input;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvalio.bypd.R;
import com.jalvalio.bypd.ScreenActivity;

import java.util.Map;

import app.core.AppContext;
import core.ButtonIcons;

public class LinearLayoutEx extends LinearLayout {
    /**
     * Background fill colours for the box at rest and while it is being dragged.
     */
    public static final int DEFAULT_COLOR = Color.rgb(26, 25, 37);
    public static final int PRESSED_COLOR = Color.rgb(81, 80, 88);

    public final Context context;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int orientation = 0;
    public boolean minified = false;
    /**
     * -1 means no grab point has been captured yet for the current drag.
     */
    public float touchOffsetX = -1f, touchOffsetY = -1f;
    /**
     * Gates dragging; it is cleared on release, so it must be set again before each drag.
     */
    public boolean intercepting = false;
    /**
     * Read by ToolboxTouchBlocker to swallow touches on the views it is attached to.
     */
    public boolean touchBlocked = false;

    public ScreenActivity activity;

    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public final ToolboxTouchBlocker touchBlocker = new ToolboxTouchBlocker(this);

    public LinearLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Rotates the two divider lines and the move button and swaps the padding axes: with
     * paddingStart 4 and paddingTop 12, the result has left/right 12 and top/bottom 4. Every call
     * swaps, so it should run only on a real orientation change, or a second call undoes the swap.
     */
    public final void applyOrientation(int orient) {
        if (orient == LinearLayout.VERTICAL) {
            setOrientation(LinearLayout.VERTICAL);
            int offsetTop = getPaddingStart();
            int offsetLeft = getPaddingTop();
            setPadding(offsetLeft, offsetTop, offsetLeft, offsetTop);
            ImageView line1 = findViewById(R.id.line1);
            line1.setRotation(0);
            ImageView line2 = findViewById(R.id.line2);
            line2.setRotation(0);
            ImageButton moveButton = findViewById(R.id.btn_move);
            moveButton.setRotation(0);
            // swap dimen
            ViewGroup.LayoutParams params = line1.getLayoutParams();
            params.height = line1.getWidth();
            params.width = line1.getHeight();
            params = line2.getLayoutParams();
            params.height = line2.getWidth();
            params.width = line2.getHeight();
        } else {
            setOrientation(LinearLayout.HORIZONTAL);
            int offsetLeft = getPaddingStart();
            int offsetTop = getPaddingTop();
            setPadding(offsetTop, offsetLeft, offsetTop, offsetLeft);
            ImageView line1 = findViewById(R.id.line1);
            line1.setRotation(90);
            ImageView line2 = findViewById(R.id.line2);
            line2.setRotation(90);
            ImageButton moveButton = findViewById(R.id.btn_move);
            moveButton.setRotation(90);
            // swap dimen
            ViewGroup.LayoutParams params = line1.getLayoutParams();
            params.height = line1.getWidth();
            params.width = line1.getHeight();
            params = line2.getLayoutParams();
            params.height = line2.getWidth();
            params.width = line2.getHeight();
        }
    }

    /**
     * Snaps to an edge when within 10dp of it and to a centre line when within 20dp of it.
     * Example: screenWidth 1080, viewWidth 200 and density 2 give paddingW 20 and offsetX 880, so
     * x 870 (over 860) snaps to 880. Edge snaps use viewWidth/viewHeight captured by onTouchEvent,
     * while centring uses getWidth/getHeight.
     */
    public final void clampToBounds() {
        int offsetX = (screenWidth - viewWidth);
        int offsetY = (screenHeight - viewHeight);
        float offsetPadding = 10;
        int paddingW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetPadding, context.getResources().getDisplayMetrics());
        int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetPadding, context.getResources().getDisplayMetrics());
        int offsetSensitive = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        boolean sticky = false;
        if (getX() < paddingW) {
            setX(0);
            sticky = true;
        }
        if (getY() < paddingH) {
            setY(0);
            sticky = true;
        }
        if (getX() > (offsetX - paddingW)) {
            setX(offsetX);
            sticky = true;
        }
        if (getY() > (offsetY - paddingH)) {
            setY(offsetY);
            sticky = true;
        }
        if ((getY() + (getHeight() / 2)) > (screenHeight / 2 - offsetSensitive) && (getY() + (getHeight() / 2)) < (screenHeight / 2) + offsetSensitive) {
            setY(screenHeight / 2 - getHeight() / 2);
        }
        // Centre snap example: width 200 and x 430 give a centre of 530, inside 500..580 around
        // 540, so x becomes 440.
        if ((getX() + (getWidth() >> 1)) > (screenWidth / 2 - offsetSensitive) && (getX() + (getWidth() / 2)) < (screenWidth / 2) + offsetSensitive) {
            setX(screenWidth / 2 - getWidth() / 2);
        }
        // Only an edge snap marks the box sticky. onTouchEvent casts the background to
        // GradientDrawable, so both shapes must inflate as one.
        setBackground(getContext().getDrawable(sticky ? R.drawable.shape_toolbox_sticky : R.drawable.shape_toolbox));
    }

    public final void minimize() {
        setVisibility(View.GONE);
        // activity must be assigned before this runs, because it is not set in this class.
        ImageView openBtn = activity.findViewById(R.id.btn_bar_open);
        openBtn.setVisibility(View.VISIBLE);
        minified = true;
        AppContext.config.preferences.edit().putBoolean("TOOLBOX_MINIFY", true).apply();
    }

    /**
     * Each ICONS key serves both as the lookup key and as the name of a view id in this layout.
     * The looked-up value is cast to Integer and used as the drawable resource id for that
     * button's foreground.
     */
    public final void applyButtonForegrounds() {
        for (Map.Entry<String, Object> kv : ButtonIcons.ICONS.entrySet()) {
            String key = kv.getKey().toString();
            int resid = (Integer) ButtonIcons.lookup(ButtonIcons.ICONS, key);
            Drawable res = context.getDrawable(resid);
            ImageButton btn = findViewById(context.getResources().getIdentifier(key, "id", context.getPackageName()));
            btn.setForeground(res);
        }

    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercepting;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raises the box above its siblings on any touch, even when no drag is active.
        this.bringToFront();
        if (!intercepting) {
            // Consumes the event without moving the box, so touches landing on the box itself do
            // nothing unless dragging is enabled.
            return true;
        }
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // Sizes are refreshed on every event because clampToBounds reads viewWidth and viewHeight.
        viewWidth = getWidth();
        viewHeight = getHeight();
        orientation = getOrientation();
        GradientDrawable shape = (GradientDrawable) getBackground();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move captures where inside the box the finger grabbed it and shows the
                // pressed colour.
                if (touchOffsetX == -1f || touchOffsetY == -1f) {
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    shape.setColor(PRESSED_COLOR);
                }
                float moven = event.getRawX();
                // The middle band spans 216..864 on a 1080px screen: a vertical box dragged there
                // turns horizontal, and a horizontal one dragged to the outer fifths turns
                // vertical.
                int gap = (screenWidth / 5);
                if (moven > gap && moven < (screenWidth - gap) && orientation == LinearLayout.VERTICAL) {
                    int temp = viewHeight;
                    viewHeight = viewWidth;
                    viewWidth = temp;
                    // After the swap the grab point moves to the centre, so the rotated box sits
                    // centred under the finger.
                    touchOffsetX = viewWidth / 2;
                    touchOffsetY = viewHeight / 2;
                    applyOrientation(LinearLayout.HORIZONTAL);
                } else if ((moven <= gap || moven >= (screenWidth - gap)) && orientation == LinearLayout.HORIZONTAL) {
                    int temp = viewHeight;
                    viewHeight = viewWidth;
                    viewWidth = temp;
                    touchOffsetX = viewWidth / 2;
                    touchOffsetY = viewHeight / 2;
                    applyOrientation(LinearLayout.VERTICAL);
                }
                setX(rawX - touchOffsetX);
                setY(rawY - touchOffsetY);
                clampToBounds();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // Release saves position and orientation, ends dragging, clears the grab point and
                // restores the rest colour; ACTION_DOWN is consumed without doing anything.
                AppContext.config.preferences.edit().putFloat("TOOLBOX_DX", getX()).apply();
                AppContext.config.preferences.edit().putFloat("TOOLBOX_DY", getY()).apply();
                AppContext.config.preferences.edit().putInt("TOOLBOX_ORIENTATION", orientation).apply();
                intercepting = false;
                touchOffsetX = -1f;
                touchOffsetY = -1f;
                shape.setColor(DEFAULT_COLOR);
                break;
        }
        return true;
    }

    /**
     * Replaces each child's params with new LinearLayout params sized to its current size times
     * scale, so margins and weights are dropped. Example: 48×48 at 1.5 becomes 72×72, and
     * fractions are truncated by the int cast.
     */
    public static void scaleChildren(LinearLayoutEx child, float scale) {
        for (int i = 0; i < child.getChildCount(); i++) {
            View v = child.getChildAt(i);
            float width = v.getWidth() * scale;
            float height = v.getHeight() * scale;

            LayoutParams p = new LayoutParams((int) width, (int) height);
            v.setLayoutParams(p);
        }
    }
}
