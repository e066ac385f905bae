/*
 * Pinch-zoom and pan container for the child view with id surfaceFrame. Touches feed a
 * ScaleGestureDetector that changes scale within 0.5–5. The move handler pans by how far the
 * detector's focus point has moved since an anchor taken at the start of each gesture segment.
 * applyTransform pushes scale, translation and pivot onto the frame. Everything is ignored while
 * locked, which is true after construction, and two second-finger landings within 300 ms reset the
 * view.
 */
package com.jalvalio.bypd.screen.input;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvalio.bypd.R;

import app.log.Logger2;

public class ScaleLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    public ScaleGestureDetector scaleDetector;
    public float scale = 1f;
    /**
     * True means the next move re-anchors instead of panning, so the frame does not jump.
     */
    public boolean awaitingFocus = true;
    public float anchorX = 0f;
    public float anchorY = 0f;
    /**
     * Translation committed at the end of the previous gesture segment; the live translation is
     * this plus the finger's travel since the anchor.
     */
    public float baseTranslateX = 0f;
    public float baseTranslateY = 0f;
    public float translateX = 0f;
    public float translateY = 0f;
    public float pivotX = 0f;
    public float pivotY = 0f;
    /**
     * Starts true and is not cleared in this class, so other code must unlock it before gestures
     * work.
     */
    public boolean locked = true;
    public long lastTapTime = 0L;
    private static final long DOUBLE_TAP_TIME_DELTA = 300;

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, this);
        locked = true;
    }

    public final void applyTransform() {
        getSurfaceFrame().setScaleX(scale);
        getSurfaceFrame().setScaleY(scale);
        getSurfaceFrame().setTranslationX(translateX);
        getSurfaceFrame().setTranslationY(translateY);
        getSurfaceFrame().setPivotX(pivotX);
        getSurfaceFrame().setPivotY(pivotY);
    }

    public final View getSurfaceFrame() {
        return findViewById(R.id.surfaceFrame);
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        if (locked) {
            return false;
        }
        float scaleFactor = detector.getScaleFactor();
        Logger2.debug("onScale : scaleFactor " + scaleFactor);
        scale *= scaleFactor;
        scale = Math.max(0.5f, Math.min(scale, 5.0f));
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        Logger2.debug("onScaleBegin");
        if (locked) {
            return false;
        }
        // bounds of the surface frame in parent coordinates
        Rect bounds = new Rect();
        getSurfaceFrame().getHitRect(bounds);
        // focus point of the pinch gesture
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        // pivot in unscaled view coordinates
        pivotX = (x - bounds.left) / scale;
        pivotY = (y - bounds.top) / scale;
        getSurfaceFrame().setPivotX(pivotX);
        getSurfaceFrame().setPivotY(pivotY);

        // compensate for the shift caused by moving the pivot
        Rect newBounds = new Rect();
        getSurfaceFrame().getHitRect(newBounds);
        // Moving the pivot shifts a scaled frame, so the shift is measured and subtracted from the
        // base translation to keep the frame in place.
        float deltaX = (newBounds.left - bounds.left) * -1;
        float deltaY = (newBounds.top - bounds.top) * -1;

        baseTranslateX += deltaX;
        baseTranslateY += deltaY;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        Logger2.debug("onScaleEnd");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        // The detector runs first so the focus point read below reflects this event.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            performClick(); // two quick second-finger taps reset the zoom
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                awaitingFocus = true;
                break;

            // The focus point jumps when the finger count changes, so the translation is committed
            // and the next move re-anchors.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // keep the current translation and re-anchor on the next move
                baseTranslateX = translateX;
                baseTranslateY = translateY;
                awaitingFocus = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = scaleDetector.getFocusX();
                float y = scaleDetector.getFocusY();
                if (awaitingFocus) {
                    anchorX = x;
                    anchorY = y;
                    awaitingFocus = false;
                }
                // Example: anchor 200, focus 260 and base 30 give translateX 90.
                translateX = x - anchorX + baseTranslateX;
                translateY = y - anchorY + baseTranslateY;
                applyTransform();
                break;

            case MotionEvent.ACTION_UP:
                baseTranslateX = translateX;
                baseTranslateY = translateY;
                break;
        }
        return true;
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        long thisTapTime = System.currentTimeMillis();
        long lastTapTimeDelta = lastTapTime + DOUBLE_TAP_TIME_DELTA;
        long currentTime = System.currentTimeMillis();
        if (thisTapTime > lastTapTimeDelta) {
            lastTapTime = currentTime;
            return false;
        }
        if (currentTime <= lastTapTime + DOUBLE_TAP_TIME_DELTA) {
            scale = 1;
            translateX = translateY = 0;
            baseTranslateX = baseTranslateY = 0;
            pivotX = pivotY = 0;
            applyTransform();
        }
        return false;
    }
}
