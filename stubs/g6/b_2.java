/*
 * Stand-in for Firestore's query engine: the local documents view it reads (a).
 */
package g6;

public final class b_2 {
    public h_2 a;
}
