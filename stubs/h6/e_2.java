/*
 * Stand-in for Firestore's DocumentKey helpers: d is the empty key set.
 */
package h6;

import java.util.LinkedHashSet;

public final class e_2 {
    private e_2() {
    }

    public static final w5.e_2 d = new w5.e_2(new LinkedHashSet<>());
}
