/*
 * Stand-in for AndroidX's outlined string helpers (shrunk name n_2): h joins a text and a number,
 * j starts a builder with a text.
 */
package androidx.fragment.app;

public final class n_2 {
    private n_2() {
    }

    public static String h(String text, int number) {
        return text + number;
    }

    public static StringBuilder j(String text) {
        return new StringBuilder(text);
    }
}
