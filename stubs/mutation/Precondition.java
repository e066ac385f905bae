/*
 * Stand-in for Firestore's Precondition: NONE applies the write whatever the document's state.
 */
package mutation;

public final class Precondition {
    public static final Precondition NONE = new Precondition();

    private Precondition() {
    }
}
