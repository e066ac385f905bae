/*
 * Stand-in for Firestore's IndexManager.
 */
package g6;

public final class g_2 {
}
