/*
 * Stand-in for the Lottie animation library's AnimatableTransform model: each part of a layer
 * transform, null when absent.
 */
package animatable;

import android.graphics.PointF;

import value.ScaleXY;

public class TransformData {
    public AnimatableValue<PointF, PointF> anchorPoint;
    public AnimatableValue<?, PointF> position;
    public AnimatableValue<ScaleXY, ScaleXY> scale;
    public AnimatableValue<Float, Float> rotation;
    public AnimatableValue<Float, Float> skew;
    public AnimatableValue<Float, Float> skewAngle;
    public AnimatableValue<Integer, Integer> opacity;
    public AnimatableValue<?, Float> startOpacity;
    public AnimatableValue<?, Float> endOpacity;
}
