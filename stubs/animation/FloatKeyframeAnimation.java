/*
 * Stand-in for the Lottie animation library's FloatKeyframeAnimation: interpolates linearly.
 */
package animation;

import java.util.List;

import value.Keyframe;

public class FloatKeyframeAnimation extends BaseKeyframeAnimation<Float, Float> {
    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        return getFloatValue(keyframe, keyframeProgress);
    }

    public float getFloatValue() {
        return getFloatValue(getCurrentKeyframe(), getKeyframeProgress());
    }

    float getFloatValue(Keyframe<Float> keyframe, float keyframeProgress) {
        if (keyframe == null) return 0f;
        float start = keyframe.value;
        float end = endValue(keyframe);
        // The callback gets only start and end; Lottie's also receives frame and progress values.
        if (valueCallback != null) return (Float) valueCallback.getValue(start, end);
        return start + keyframeProgress * (end - start);
    }
}
