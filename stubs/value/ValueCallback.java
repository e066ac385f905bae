/*
 * Stand-in for the Lottie animation library's LottieValueCallback: gives the value it holds in
 * place of the animated one.
 */
package value;

public class ValueCallback {
    public Object value;

    public ValueCallback(Object value) {
        this.value = value;
    }

    /** The value for an animation between start and end. */
    public Object getValue(Object start, Object end) {
        return value;
    }
}
