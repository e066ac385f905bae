/*
 * Evaluates a line given in point-slope form.
 */
package util;

public final class MathUtils {
    private MathUtils() {
    }

    /**
     * The line through (x0, y0) with the given slope, at x.
     */
    public static float lerp(float x, float x0, float slope, float y0) {
        // For example, x 3, x0 1, slope 2 and y0 5 give 5 + 2 * 2 = 9.
        return y0 + slope * (x - x0);
    }
}
