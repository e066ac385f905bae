/*
 * Stand-in for the Lottie animation library's ShapeKeyframeAnimation: the current keyframe's path
 * (no morphing between paths).
 */
package animation;

import android.graphics.Path;

import java.util.List;

import value.Keyframe;

public class ShapeKeyframeAnimation extends BaseKeyframeAnimation<Path, Path> {
    private final Path path = new Path();

    public ShapeKeyframeAnimation(List<Keyframe<Path>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path getValue(Keyframe<Path> keyframe, float keyframeProgress) {
        path.reset();
        // Ignores progress and copies the keyframe's path; Lottie blends start and end paths.
        Path value = valueCallback != null ? (Path) valueCallback.getValue(keyframe == null ? null : keyframe.value,
                keyframe == null ? null : endValue(keyframe)) : keyframe == null ? null : keyframe.value;
        if (value != null) path.set(value);
        return path;
    }
}
