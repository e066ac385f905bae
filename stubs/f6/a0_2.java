/*
 * Stand-in for Firestore's OnlineState.
 */
package f6;

public enum a0_2 {
    UNKNOWN,
    ONLINE,
    OFFLINE
}
