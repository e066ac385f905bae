/*
 * Stand-in for the Lottie animation library's Keyframe: one value of an animation.
 */
package value;

public class Keyframe<T> {
    public final T value;

    public Keyframe(T value) {
        this.value = value;
    }
}
