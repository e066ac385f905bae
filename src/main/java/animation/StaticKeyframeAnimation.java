/*
 * Wraps one fixed value as an animation with no keyframes, so each value it yields comes from the
 * value callback set in the constructor. Listeners are notified only while a callback is set.
 */
package animation;

import java.util.Collections;

import value.ValueCallback;
import value.Keyframe;

public final class StaticKeyframeAnimation<K, A> extends BaseKeyframeAnimation<K, A> {
    public final A value;

    public StaticKeyframeAnimation(ValueCallback valueCallback, final A value) {
        super(Collections.<Keyframe<K>>emptyList());
        setValueCallback(valueCallback);
        this.value = value;
    }

    @Override
    public void notifyListeners() {
        if (valueCallback != null) {
            super.notifyListeners();
        }
    }

    @Override
    public float getEndProgress() {
        return 1f;
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public A getValue(Keyframe<K> keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override
    public A getValue() {
        // The fixed value goes in as both start and end, so the result depends only on the
        // callback.
        return (A) valueCallback.getValue(value, value);
    }
}
