/*
 * Stand-in for the Lottie animation library's ScaleXY: 1, 1 unless set.
 */
package value;

public class ScaleXY {
    public float scaleX = 1f;
    public float scaleY = 1f;
}
