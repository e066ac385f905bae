/*
 * Stand-in for the Lottie animation library's BaseLayer, as far as contents use it: the
 * animations it drives.
 */
package layers;

import java.util.ArrayList;
import java.util.List;

import animation.BaseKeyframeAnimation;

public class BaseLayer {
    public final List<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();

    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        if (animation != null) animations.add(animation);
    }

    public void removeAnimation(BaseKeyframeAnimation<?, ?> animation) {
        animations.remove(animation);
    }
}
