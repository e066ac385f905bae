/*
 * Stand-in for the Lottie animation library's BaseStrokeContent: strokes the paths of the contents
 * after it with its paint (cap, join, miter, width, opacity in percent, dashes).
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import animatable.AnimatableValue;
import animation.BaseKeyframeAnimation;
import core.AnimatedDrawable;
import keypath.KeyPath;
import layers.BaseLayer;
import property.LottieProperty;
import utils.MiscUtils;
import value.ValueCallback;

public abstract class BaseStrokeContent implements BaseKeyframeAnimation.AnimationListener, DrawingContent,
        KeyPathElementContent {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AnimatedDrawable drawable;
    private final BaseKeyframeAnimation<?, Integer> opacity;
    private final BaseKeyframeAnimation<?, Float> width;
    private final List<BaseKeyframeAnimation<?, Float>> dashPattern = new ArrayList<>();
    private final BaseKeyframeAnimation<?, Float> dashOffset;
    private final List<PathContent> paths = new ArrayList<>();
    private final Path path = new Path();

    public BaseStrokeContent(AnimatedDrawable drawable, BaseLayer layer, Paint.Cap cap, Paint.Join join, float miterLimit,
            AnimatableValue<Integer, Integer> opacity, AnimatableValue<Float, Float> width,
            List<AnimatableValue<Float, Float>> dashPattern, AnimatableValue<Float, Float> dashOffset) {
        this.drawable = drawable;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(cap);
        paint.setStrokeJoin(join);
        paint.setStrokeMiter(miterLimit);
        this.opacity = opacity.createAnimation();
        this.width = width.createAnimation();
        this.dashOffset = dashOffset == null ? null : dashOffset.createAnimation();
        for (AnimatableValue<Float, Float> dash : dashPattern) this.dashPattern.add(dash.createAnimation());
        layer.addAnimation(this.opacity);
        layer.addAnimation(this.width);
        layer.addAnimation(this.dashOffset);
        for (BaseKeyframeAnimation<?, Float> dash : this.dashPattern) layer.addAnimation(dash);
        this.opacity.addUpdateListener(this);
        this.width.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Only the path contents after this one are kept here, and contentsBefore is ignored;
        // Lottie also groups the paths under the trim paths before and after this content, and
        // trims each group before stroking it.
        paths.clear();
        for (Content content : contentsAfter) {
            if (content instanceof PathContent) paths.add((PathContent) content);
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        paint.setAlpha(Math.max(0, Math.min(255, (int) (parentAlpha / 255f * opacity.getValue() / 100f * 255))));
        paint.setStrokeWidth(width.getValue() * parentMatrix.mapRadius(1f));
        if (!dashPattern.isEmpty()) {
            float[] intervals = new float[dashPattern.size() % 2 == 0 ? dashPattern.size() : dashPattern.size() * 2];
            // Dash lengths and the offset are not scaled by the matrix here, though the width is;
            // Lottie scales them the same way as the width.
            for (int i = 0; i < intervals.length; i++) intervals[i] = Math.max(0.1f, dashPattern.get(i % dashPattern.size()).getValue());
            paint.setPathEffect(new DashPathEffect(intervals, dashOffset == null ? 0f : dashOffset.getValue()));
        }
        path.reset();
        for (PathContent content : paths) path.addPath(content.getPath(), parentMatrix);
        canvas.drawPath(path, paint);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        path.reset();
        for (PathContent content : paths) path.addPath(content.getPath(), parentMatrix);
        path.computeBounds(outBounds, false);
        float halfWidth = width.getValue() / 2f;
        outBounds.inset(-halfWidth, -halfWidth);
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public void addValueCallback(ValueCallback callback, Object property) {
        // Only OPACITY callbacks have an effect here; Lottie's stroke also takes STROKE_WIDTH and
        // COLOR_FILTER callbacks.
        if (property == LottieProperty.OPACITY) opacity.setValueCallback(callback);
    }
}
