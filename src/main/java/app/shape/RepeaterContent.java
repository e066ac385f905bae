/*
 * Repeats the contents placed before it in the same layer several times, drawing each copy through
 * its own transform matrix and with an opacity blended from a start value to an end value.
 * absorbContent moves those earlier contents into a private ContentGroup. draw, getPath, getBounds
 * and setContents all delegate to that group, so absorbContent must run before any of them.
 * Copies, offset and transform are keyframe animations registered on the layer, and any change to
 * them invalidates the drawable.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import animatable.TransformData;
import animation.BaseKeyframeAnimation;
import animation.FloatKeyframeAnimation;
import animation.TransformKeyframeAnimation;
import core.AnimatedDrawable;
import property.LottieProperty;
import keypath.KeyPath;
import layers.BaseLayer;
import model.RepeaterModel;
import utils.MiscUtils;
import value.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * Draws the contents placed before it several times, each copy with its own transform and opacity.
 */
public final class RepeaterContent implements DrawingContent, PathContent, GreedyContent,
        BaseKeyframeAnimation.AnimationListener, KeyPathElementContent {
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();
    public final AnimatedDrawable lottieDrawable;
    public final BaseLayer layer;
    public final String name;
    public final FloatKeyframeAnimation copies;
    public final FloatKeyframeAnimation offset;
    public final TransformKeyframeAnimation transform;
    public final boolean hidden;
    /**
     * Null until absorbContent runs; it is set only once.
     */
    public ContentGroup content;

    public RepeaterContent(AnimatedDrawable drawable, BaseLayer layer, RepeaterModel repeater) {
        this.lottieDrawable = drawable;
        this.layer = layer;
        name = repeater.name;
        hidden = repeater.hidden;

        copies = (FloatKeyframeAnimation) repeater.copies.createAnimation();
        layer.addAnimation(copies);
        copies.addUpdateListener(this);

        offset = (FloatKeyframeAnimation) repeater.offset.createAnimation();
        layer.addAnimation(offset);
        offset.addUpdateListener(this);

        TransformData transformModel = repeater.transform;
        transform = new TransformKeyframeAnimation(transformModel);
        transform.addAnimationsToLayer(layer);
        transform.addUpdateListeners(this);
    }

    @Override
    public void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        content.setContents(contentsBefore, contentsAfter);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        content.getBounds(outBounds, parentMatrix, applyParents);
    }

    @Override
    public void absorbContent(ListIterator<Content> iterator) {
        // Only the first call absorbs, and later calls leave the iterator untouched.
        if (content != null) {
            return;
        }
        // Walks back from the iterator position to this repeater, then removes everything before
        // it. The items are collected back to front, so the reverse restores their original order.
        while (iterator.hasPrevious() && iterator.previous() != this) {
        }
        List<Content> contentsBefore = new ArrayList<>();
        while (iterator.hasPrevious()) {
            contentsBefore.add(iterator.previous());
            iterator.remove();
        }
        Collections.reverse(contentsBefore);
        content = new ContentGroup(lottieDrawable, layer, "Repeater", hidden, contentsBefore, null);
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator,
                               KeyPath currentPartialKeyPath) {
        MiscUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float copies = this.copies.getValue();
        float offset = this.offset.getValue();
        float startOpacity = transform.startOpacity.getValue() / 100f;
        float endOpacity = transform.endOpacity.getValue() / 100f;

        // Copies are drawn from the last index down to 0, so copy 0 ends up on top. A fractional
        // count is truncated for the loop but not for the blend: with copies 3.7 the indices are
        // 2, 1 and 0, and an offset of 0.5 gives transform steps 2.5, 1.5 and 0.5.
        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(parentMatrix);
            matrix.preConcat(transform.getMatrixForRepeater(i + offset));

            // Linear blend by i / copies. With 4 copies, start 1.0 and end 0.2, copy 2 gets 1.0 -
            // 0.8 * 0.5 = 0.6, so a parentAlpha of 255 becomes 153.
            float opacity = startOpacity + ((endOpacity - startOpacity) * (i / copies));
            content.draw(canvas, matrix, (int) (parentAlpha * opacity));
        }
    }

    @Override
    public Path getPath() {
        // Returns the same reused Path on every call, holding one transformed copy of the grouped
        // path per index. Unlike draw, no parent matrix is applied, and the matrix field is shared
        // with draw.
        Path path = content.getPath();
        this.path.reset();

        float copies = this.copies.getValue();
        float offset = this.offset.getValue();
        for (int i = (int) copies - 1; i >= 0; i--) {
            matrix.set(transform.getMatrixForRepeater(i + offset));
            this.path.addPath(path, matrix);
        }
        return this.path;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addValueCallback(ValueCallback callback, Object property) {
        // The transform gets first claim on the property, so only properties it does not take can
        // reach copies or offset.
        if (transform.applyValueCallback(callback, property)) {
            return;
        }

        if (property == LottieProperty.REPEATER_COPIES) {
            copies.setValueCallback(callback);
        } else if (property == LottieProperty.REPEATER_OFFSET) {
            offset.setValueCallback(callback);
        }
    }
}
