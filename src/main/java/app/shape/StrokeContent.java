/*
 * Strokes shape paths with an animated color, on top of the shared stroke drawing in
 * BaseStrokeContent. The constructor converts the model's integer cap and join codes to Paint
 * values and hands width, dash and opacity settings to the superclass. draw sets the paint color
 * and an optional color filter before delegating. A value callback can override the color or
 * install a color filter as a static animation registered on the layer.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import animation.ColorKeyframeAnimation;
import animation.StaticKeyframeAnimation;
import core.AnimatedDrawable;
import property.LottieProperty;
import layers.BaseLayer;
import model.StrokeModel;
import value.ValueCallback;

public final class StrokeContent extends BaseStrokeContent {
    public final String name;
    public final BaseLayer layer;
    public final boolean hidden;
    public final ColorKeyframeAnimation color;
    /**
     * Null until a COLOR_FILTER callback is added; later callbacks replace or clear it.
     */
    public StaticKeyframeAnimation colorFilter;

    public StrokeContent(AnimatedDrawable lottieDrawable, BaseLayer layer, StrokeModel stroke) {
        super(
                lottieDrawable, layer, toCap(stroke.capType), toJoin(stroke.joinType), stroke.miterLimit, stroke.opacity,
                stroke.width, stroke.dashPattern, stroke.dashOffset);

        this.layer = layer;
        name = stroke.name;
        hidden = stroke.hidden;

        color = (ColorKeyframeAnimation) stroke.color.createAnimation();
        color.addUpdateListener(this);
        layer.addAnimation(color);
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }

        // The color is computed from the current keyframe and its progress, then written to the
        // shared paint before super.draw uses it.
        paint.setColor(color.getIntValue(color.getCurrentKeyframe(), color.getKeyframeProgress()));

        if (colorFilter != null) {
            paint.setColorFilter((ColorFilter) colorFilter.getValue());
        }

        super.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addValueCallback(ValueCallback callback, Object property) {
        super.addValueCallback(callback, property);

        if (property == LottieProperty.STROKE_COLOR) {
            color.setValueCallback(callback);
        } else if (property == LottieProperty.COLOR_FILTER) {
            // The previous filter animation is removed from the layer first, so a replaced filter
            // stops getting updates. A null callback only clears it.
            if (colorFilter != null) {
                layer.removeAnimation(colorFilter);
            }

            if (callback == null) {
                colorFilter = null;
            } else {
                colorFilter = new StaticKeyframeAnimation<>(callback, null);
                colorFilter.addUpdateListener(this);
                layer.addAnimation(colorFilter);
            }
        }
    }

    @SuppressWarnings("incomplete-switch")
    private static Paint.Cap toCap(int cap) {
        switch (cap) {
            case 0:
                throw new NullPointerException();
            case 1:
                return Paint.Cap.BUTT;
            case 2:
                return Paint.Cap.ROUND;
            default:
                return Paint.Cap.SQUARE;
        }
    }

    @SuppressWarnings("incomplete-switch")
    private static Paint.Join toJoin(int join) {
        switch (join) {
            case 0:
                throw new NullPointerException();
            case 1:
                return Paint.Join.MITER;
            case 2:
                return Paint.Join.ROUND;
            case 3:
                return Paint.Join.BEVEL;
        }
        return null;
    }
}
