/*
 * Stand-in for the Lottie animation library's AnimatableValue: model data that makes its
 * animation.
 */
package animatable;

import animation.BaseKeyframeAnimation;

public interface AnimatableValue<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();
}
