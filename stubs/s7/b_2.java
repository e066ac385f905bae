/*
 * Stand-in for the Play Billing library's broadcast-manager holder: c is the context, d the
 * PURCHASES_UPDATED receiver (l1.k_2).
 */
package s7;

public final class b_2 {
    public final Object c;
    public final Object d;

    public b_2(Object c, Object d) {
        this.c = c;
        this.d = d;
    }
}
