/*
 * Stand-in for the Lottie animation library's ColorKeyframeAnimation: interpolates each ARGB
 * channel linearly.
 */
package animation;

import java.util.List;

import value.Keyframe;

public class ColorKeyframeAnimation extends BaseKeyframeAnimation<Integer, Integer> {
    public ColorKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return getIntValue(keyframe, keyframeProgress);
    }

    public int getIntValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe == null) return 0;
        int start = keyframe.value;
        int end = endValue(keyframe);
        if (valueCallback != null) return (Integer) valueCallback.getValue(start, end);
        int color = 0;
        // Channels mix linearly here; Lottie's class blends colors through gamma-corrected linear
        // space.
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (start >>> shift) & 0xFF;
            int to = (end >>> shift) & 0xFF;
            color |= (Math.round(from + keyframeProgress * (to - from)) & 0xFF) << shift;
        }
        return color;
    }
}
