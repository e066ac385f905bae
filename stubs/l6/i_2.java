/*
 * Stand-in for Firestore's ExponentialBackoff: when the last attempt started (g, ms).
 */
package l6;

public final class i_2 {
    public long g;
}
