/*
 * Stand-in for a start-up hook that MainActivity calls before making the billing client. The
 * code does not use its result or show what it prepares, and nothing here needs preparing, so
 * it does nothing.
 */
package o1;

import android.content.Context;

public final class e_2 {
    private e_2() {
    }

    public static void a(Context context) {
    }
}
