/*
 * Stand-in for the Lottie animation library's BaseKeyframeAnimation: a value animated over
 * keyframes spread evenly across progress 0..1; a value callback, when set, gives the value
 * instead.
 */
package animation;

import java.util.ArrayList;
import java.util.List;

import value.Keyframe;
import value.ValueCallback;

public abstract class BaseKeyframeAnimation<K, A> {
    /** Told when the animated value changes. */
    public interface AnimationListener {
        void onValueChanged();
    }

    protected final List<? extends Keyframe<K>> keyframes;
    private final List<AnimationListener> listeners = new ArrayList<>();
    public ValueCallback valueCallback;
    public float progress;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setValueCallback(ValueCallback callback) {
        valueCallback = callback;
        notifyListeners();
    }

    public void notifyListeners() {
        for (AnimationListener listener : listeners) listener.onValueChanged();
    }

    public float getEndProgress() {
        return 1f;
    }

    public void setProgress(float progress) {
        progress = Math.max(0f, Math.min(progress, getEndProgress()));
        if (progress == this.progress) return;
        this.progress = progress;
        notifyListeners();
    }

    /** The keyframe that progress falls in, or null without keyframes. */
    public Keyframe<K> getCurrentKeyframe() {
        if (keyframes.isEmpty()) return null;
        // Keyframes split progress evenly here; Lottie places each by its own start and end frame.
        return keyframes.get(Math.min(keyframes.size() - 1, (int) (progress * keyframes.size())));
    }

    /** How far progress is through the current keyframe, 0..1. */
    public float getKeyframeProgress() {
        if (keyframes.isEmpty()) return 0f;
        float scaled = progress * keyframes.size();
        // No interpolator is applied, unlike Lottie's easing. Example: 3 keyframes at progress 0.5
        // give keyframe 1, and 0.5 through it.
        return Math.min(1f, scaled - Math.min(keyframes.size() - 1, (int) scaled));
    }

    public A getValue() {
        return getValue(getCurrentKeyframe(), getKeyframeProgress());
    }

    public abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);

    /** The value the keyframe moves towards: the next keyframe's, or its own for the last. */
    protected final K endValue(Keyframe<K> keyframe) {
        int index = keyframes.indexOf(keyframe);
        return index >= 0 && index + 1 < keyframes.size() ? keyframes.get(index + 1).value : keyframe.value;
    }
}
