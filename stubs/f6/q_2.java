/*
 * Stand-in for Firestore's internal client: its sync engine (e), null until initialised.
 */
package f6;

public final class q_2 {
    public g0_2 e;
}
