/*
 * Stand-in for the Lottie animation library's LottieProperty: the keys that value callbacks are
 * added for (compared by identity).
 */
package property;

public final class LottieProperty {
    private LottieProperty() {
    }

    /**
     * Lottie's keys are typed instances such as Integer, Float and PointF; here they are plain
     * objects.
     */
    public static final Object ANCHOR_POINT = new Object();
    public static final Object POSITION = new Object();
    public static final Object SCALE = new Object();
    public static final Object ROTATION = new Object();
    public static final Object OPACITY = new Object();
    public static final Object TRANSFORM_START_OPACITY = new Object();
    public static final Object TRANSFORM_END_OPACITY = new Object();
    public static final Object SKEW = new Object();
    public static final Object SKEW_ANGLE = new Object();
    public static final Object REPEATER_COPIES = new Object();
    public static final Object REPEATER_OFFSET = new Object();
    public static final Object STROKE_COLOR = new Object();
    public static final Object COLOR_FILTER = new Object();
}
