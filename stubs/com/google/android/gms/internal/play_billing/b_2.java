/*
 * Stand-in for the shaded Guava regular immutable list of the Play Billing library: f is the
 * empty list.
 */
package com.google.android.gms.internal.play_billing;

import java.util.Collections;

public final class b_2 {
    private b_2() {
    }

    public static final f4_2 f = new f4_2(Collections.emptyList());
}
