/*
 * Stand-in for the Preconditions helper of the support libraries that the app calls.
 */
package checks;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
