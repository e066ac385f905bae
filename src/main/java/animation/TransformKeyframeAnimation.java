/*
 * Builds the transform for one layer. The constructor turns each part that TransformData provides
 * into a keyframe animation, and leaves each absent part null. addAnimationsToLayer and
 * addUpdateListeners then attach those animations to the owning layer. getMatrix and
 * getMatrixForRepeater read the current values into one reused matrix. applyValueCallback can
 * later attach a value callback, and for some properties it fills an empty slot with a static
 * animation. Every reader checks a slot for null before using it, and the skew buffers are
 * allocated only once, so getMatrix allocates nothing per call.
 */
package animation;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Arrays;
import java.util.Collections;

import animatable.TransformData;
import value.ValueCallback;
import layers.BaseLayer;
import property.LottieProperty;
import value.Keyframe;
import value.ScaleXY;

/**
 * Holds the animations for one layer transform and builds a matrix from their current values.
 * getMatrix and getMatrixForRepeater both reset and return the same shared matrix, so a caller
 * must copy it before the next call.
 */
public final class TransformKeyframeAnimation {
    /**
     * Final and owned by this object, so the reference a caller holds always shows the transform
     * from the most recent call of either matrix method.
     */
    public final Matrix matrix;
    /**
     * A scratch array of the nine 3x3 entries, refilled for each skew matrix in turn. It is null
     * unless skew existed at construction.
     */
    public final float[] skewValues;
    /**
     * Three scratch matrices rebuilt on every getMatrix call: the rotation onto the skew axis, the
     * shear, and the rotation back. They are non-null exactly when skew is non-null, because
     * applyValueCallback changes skew only when it already exists.
     */
    public final Matrix skewMatrix1;
    public final Matrix skewMatrix2;
    public final Matrix skewMatrix3;
    public BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    /**
     * The source type is a wildcard, so any animation whose value is a PointF fits here. Both
     * matrix methods read only its value.
     */
    public BaseKeyframeAnimation<?, PointF> position;
    public BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    /**
     * This is either the static animation made by applyValueCallback or a keyframed one. getMatrix
     * casts every non-static rotation to FloatKeyframeAnimation, so the keyframed case must be
     * one.
     */
    public BaseKeyframeAnimation<Float, Float> rotation;
    /**
     * Skew and skewAngle are in degrees, because getMatrix converts both with Math.toRadians.
     */
    public FloatKeyframeAnimation skew;
    public FloatKeyframeAnimation skewAngle;
    /**
     * Holds Integer values. The static fallback that applyValueCallback creates starts at 100.
     */
    public BaseKeyframeAnimation<Integer, Integer> opacity;
    /**
     * Neither matrix method reads startOpacity or endOpacity. This class only creates, registers,
     * subscribes and calls back these two.
     */
    public BaseKeyframeAnimation<?, Float> startOpacity;
    public BaseKeyframeAnimation<?, Float> endOpacity;

    /**
     * Every absent part leaves its slot null. getMatrix then treats that part as identity: no
     * translation, rotation, skew, scale or anchor offset.
     */
    public TransformKeyframeAnimation(TransformData transform) {
        matrix = new Matrix();
        anchorPoint =
                transform.anchorPoint == null ? null : transform.anchorPoint.createAnimation();
        position = transform.position == null ? null : transform.position.createAnimation();
        scale = transform.scale == null ? null : transform.scale.createAnimation();
        rotation = transform.rotation == null ? null : transform.rotation.createAnimation();
        // The cast relies on the skew's createAnimation returning a FloatKeyframeAnimation,
        // because getMatrix calls getFloatValue on it.
        skew = transform.skew == null
                ? null
                : (FloatKeyframeAnimation) transform.skew.createAnimation();

        // The skew matrices and value buffer exist only when skew is animated. getMatrix reads
        // them only inside its skew != null branch.
        if (skew != null) {
            skewMatrix1 = new Matrix();
            skewMatrix2 = new Matrix();
            skewMatrix3 = new Matrix();
            skewValues = new float[9];
        } else {
            skewMatrix1 = null;
            skewMatrix2 = null;
            skewMatrix3 = null;
            skewValues = null;
        }
        // skewAngle is created whether or not skew exists. getMatrix reads it only inside the skew
        // branch, so a skew angle without a skew leaves the matrix unchanged.
        skewAngle = transform.skewAngle == null
                ? null
                : (FloatKeyframeAnimation) transform.skewAngle.createAnimation();


        // With no opacity in the transform data, opacity keeps its default of null.
        if (transform.opacity != null) {
            opacity = transform.opacity.createAnimation();
        }

        // The null branches here give the same result as the field's default value. Either way,
        // addAnimationsToLayer still passes the null slot to the layer.
        if (transform.startOpacity != null) {
            startOpacity = transform.startOpacity.createAnimation();
        } else {
            startOpacity = null;
        }
        if (transform.endOpacity != null) {
            endOpacity = transform.endOpacity.createAnimation();
        } else {
            endOpacity = null;
        }
    }

    /**
     * Registers every slot, null ones included, in the same order addUpdateListeners uses.
     */
    public final void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation(opacity);
        layer.addAnimation(startOpacity);
        layer.addAnimation(endOpacity);
        layer.addAnimation(anchorPoint);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);
        layer.addAnimation(skew);
        layer.addAnimation(skewAngle);
    }

    /**
     * Only animations present now get the listener. A slot that applyValueCallback fills later is
     * not subscribed unless this is called again.
     */
    public final void addUpdateListeners(BaseKeyframeAnimation.AnimationListener listener) {
        if (opacity != null) {
            opacity.addUpdateListener(listener);
        }
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        if (position != null) {
            position.addUpdateListener(listener);
        }
        if (scale != null) {
            scale.addUpdateListener(listener);
        }
        if (rotation != null) {
            rotation.addUpdateListener(listener);
        }
        if (skew != null) {
            skew.addUpdateListener(listener);
        }
        if (skewAngle != null) {
            skewAngle.addUpdateListener(listener);
        }
    }

    /**
     * Attaches a callback to the animation for the given property. A missing anchor, position,
     * scale, rotation or opacity becomes a static animation over a new PointF, a new ScaleXY, 0
     * degrees or 100. Start or end opacity and skew properties match only when that animation
     * already exists. Returns false when nothing matched.
     */
    public final boolean applyValueCallback(ValueCallback callback, Object property) {
        // Properties are compared by identity, so only the exact LottieProperty constant objects
        // match.
        if (property == LottieProperty.ANCHOR_POINT) {
            if (anchorPoint == null) {
                // The initial value is a zero PointF, and (0, 0) is the value that getMatrix skips
                // as no offset.
                anchorPoint = new StaticKeyframeAnimation<>(callback, new PointF());
            } else {
                anchorPoint.setValueCallback(callback);
            }
        } else if (property == LottieProperty.POSITION) {
            if (position == null) {
                position = new StaticKeyframeAnimation<>(callback, new PointF());
            } else {
                position.setValueCallback(callback);
            }
        } else if (property == LottieProperty.SCALE) {
            if (scale == null) {
                scale = new StaticKeyframeAnimation<>(callback, new ScaleXY());
            } else {
                scale.setValueCallback(callback);
            }
        } else if (property == LottieProperty.ROTATION) {
            if (rotation == null) {
                // The initial 0 degrees is the no-rotation case that getMatrix skips.
                rotation = new StaticKeyframeAnimation<>(callback, 0f);
            } else {
                rotation.setValueCallback(callback);
            }
        } else if (property == LottieProperty.OPACITY) {
            if (opacity == null) {
                opacity = new StaticKeyframeAnimation<>(callback, 100);
            } else {
                opacity.setValueCallback(callback);
            }
        } else if (property == LottieProperty.TRANSFORM_START_OPACITY && startOpacity != null) {
            if (startOpacity == null) {
                startOpacity = new StaticKeyframeAnimation(callback, 100);
            } else {
                startOpacity.setValueCallback(callback);
            }
        } else if (property == LottieProperty.TRANSFORM_END_OPACITY && endOpacity != null) {
            if (endOpacity == null) {
                endOpacity = new StaticKeyframeAnimation(callback, 100);
            } else {
                endOpacity.setValueCallback(callback);
            }
        } else if (property == LottieProperty.SKEW && skew != null) {
            if (skew == null) {
                skew = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<>(0f)));
            }
            skew.setValueCallback(callback);
        } else if (property == LottieProperty.SKEW_ANGLE && skewAngle != null) {
            if (skewAngle == null) {
                skewAngle = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<>(0f)));
            }
            skewAngle.setValueCallback(callback);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns a matrix that can be used to transform everything within this layer.
     */
    public final Matrix getMatrix() {
        // Every step is pre-multiplied, so the steps reach a point in reverse order: anchor offset
        // first, then scale, skew, rotation, and position last.
        Matrix matrix = this.matrix;
        // reset returns the shared matrix to identity, which discards the result of the previous
        // call before the steps are applied.
        matrix.reset();
        if (position != null) {
            PointF pointValue = position.getValue();
            //noinspection FloatingPointEquality

            if (pointValue.x != 0f || pointValue.y != 0f) {
                // A translation of (0, 0) is skipped because it leaves the matrix unchanged. The
                // rotation check (0), the scale check (1, 1) and the anchor check (0, 0) below
                // skip their identity values in the same way.
                matrix.preTranslate(pointValue.x, pointValue.y);
            }
        }
        if (rotation != null) {
            float rotationDegrees;
            // A static animation has no keyframes to interpolate, so its value comes from getValue
            // through the callback. A keyframed rotation is read with getFloatValue.
            if (rotation instanceof StaticKeyframeAnimation) {
                rotationDegrees = rotation.getValue();
            } else {
                rotationDegrees = ((FloatKeyframeAnimation) rotation).getFloatValue();
            }
            if (rotationDegrees != 0f) {
                matrix.preRotate(rotationDegrees);
            }
        }
        if (skew != null) {
            // For a skew angle a, sin holds cos(90 - a) = sin(a) and mCos holds sin(90 - a) =
            // cos(a). With no skew angle they are 0 and 1, the same as a = 0.
            float sin = skewAngle == null
                    ? 0f
                    : (float) Math.cos(
                            Math.toRadians(-skewAngle.getFloatValue() + 90));
            float mCos = skewAngle == null
                    ? 1f
                    : (float) Math.sin(
                            Math.toRadians(-skewAngle.getFloatValue() + 90));
            // Example: a skew of 45 gives mTan = 1. Near 90 the tangent grows without bound.
            float mTan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));
            // Indices follow the row-major 3x3 layout of Matrix.setValues. Entries 0 and 4 are the
            // diagonal, 1 and 3 the off-diagonal 2D terms, and 8 is the homogeneous 1.
            Arrays.fill(skewValues, 0);
            skewValues[0] = sin;
            skewValues[1] = mCos;
            skewValues[3] = -mCos;
            skewValues[4] = sin;
            skewValues[8] = 1;
            // In row-major order this is [[sin a, cos a], [-cos a, sin a]], a rotation onto the
            // skew axis.
            skewMatrix1.setValues(skewValues);

            // Cleared again so that the value skewMatrix1 put at index 1 does not carry into the
            // shear matrix, which sets only indices 0, 3, 4 and 8.
            Arrays.fill(skewValues, 0);
            skewValues[0] = 1;
            skewValues[3] = mTan;
            skewValues[4] = 1;
            skewValues[8] = 1;
            // A shear in which x feeds y: y' = mTan * x + y.
            skewMatrix2.setValues(skewValues);

            Arrays.fill(skewValues, 0);
            skewValues[0] = sin;
            skewValues[1] = -mCos;
            skewValues[3] = mCos;
            skewValues[4] = sin;
            skewValues[8] = 1;
            // This is the transpose of skewMatrix1, and so its inverse, since sin² + cos² = 1.
            skewMatrix3.setValues(skewValues);

            // Combined as M3 * M2 * M1: rotate onto the axis, shear, rotate back, so the shear
            // runs along the skew angle.
            skewMatrix2.preConcat(skewMatrix1);
            skewMatrix3.preConcat(skewMatrix2);
            // Example: a skew of 45 with no skew angle gives sin 0, mCos 1 and mTan 1. The product
            // is [[1, -1], [0, 1]], so x' = x - y and the point (0, 1) moves to (-1, 1), a
            // horizontal shear.
            matrix.preConcat(skewMatrix3);
        }
        if (scale != null) {
            ScaleXY scaleXY = scale.getValue();
            //noinspection FloatingPointEquality
            if (scaleXY.scaleX != 1f || scaleXY.scaleY != 1f) {
                matrix.preScale(scaleXY.scaleX, scaleXY.scaleY);
            }
        }
        if (anchorPoint != null) {
            PointF pointValue = anchorPoint.getValue();
            //noinspection FloatingPointEquality

            if (pointValue.x != 0f || pointValue.y != 0f) {
                // Negated so the anchor point sits at the origin when scale, skew and rotation
                // act, which makes them pivot around it.
                matrix.preTranslate(-pointValue.x, -pointValue.y);
            }
        }

        // Example: anchor (5, 5), scale 2 and position (100, 0). The point (5, 5) moves to (0, 0),
        // stays there when scaled, and lands at (100, 0). The point (6, 5) becomes (1, 0), then
        // (2, 0), then (102, 0). The anchor therefore ends up exactly at the position.
        return matrix;
    }

    /**
     * Scales each step by amount for repeated copies: translation is multiplied, scale is raised
     * to that power, and rotation is multiplied and pivots on the anchor. Example: position (10,
     * 0), scale 2 and amount 3 give a translation of 30 and a scale of 8. Skew is not applied
     * here.
     */
    public final Matrix getMatrixForRepeater(float amount) {
        PointF position = this.position == null ? null : this.position.getValue();
        ScaleXY scale = this.scale == null ? null : this.scale.getValue();
        Matrix matrix = this.matrix;
        matrix.reset();
        // Unlike getMatrix, there is no zero check and no anchor translation here. A present
        // position is always applied, scaled by amount.
        if (position != null) {
            matrix.preTranslate(position.x * amount, position.y * amount);
        }
        if (scale != null) {
            // Math.pow gives scale raised to amount, so amount 0 yields a scale of 1 and amount
            // 0.5 yields the square root. A negative scale with a fractional amount gives NaN.
            matrix.preScale((float) Math.pow(scale.scaleX, amount), (float) Math.pow(scale.scaleY, amount));
        }
        if (rotation != null) {
            float rotationFloat = rotation.getValue();
            PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();
            // The rotation pivots on the anchor point, or on the origin when there is none.
            // Example: rotation 30 with amount 2 turns 60 degrees about the anchor.
            matrix.preRotate(
                    rotationFloat * amount, anchorPoint == null ? 0 : anchorPoint.x, anchorPoint == null ? 0 : anchorPoint.y);
        }
        return matrix;
    }
}
