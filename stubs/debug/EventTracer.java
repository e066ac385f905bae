/*
 * Stand-in for the assertion helper that the app calls (shrunk as i8.a_2 in MainActivity): each
 * check throws IllegalStateException, naming the values, when it fails.
 */
package debug;

public final class EventTracer {
    private EventTracer() {
    }

    public static void check(boolean condition) {
        if (!condition) throw new IllegalStateException("check failed");
    }

    public static void checkNotNull(Object value) {
        if (value == null) throw new IllegalStateException("unexpected null");
    }

    public static void checkEquals(int expected, int actual) {
        if (expected != actual) throw new IllegalStateException("expected " + expected + " but was " + actual);
    }

    /** Both are loopers: the code runs on the expected thread. */
    public static void checkThread(Object current, Object expected) {
        if (current != expected) throw new IllegalStateException("called on " + current + ", expected " + expected);
    }
}
