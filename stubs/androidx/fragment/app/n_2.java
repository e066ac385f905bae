/*
 * Stand-in for a string-concatenation helper that the code shrinker generated into the Fragment
 * library's package: h joins a text and a number.
 */
package androidx.fragment.app;

public final class n_2 {
    private n_2() {
    }

    public static String h(String text, int number) {
        return text + number;
    }
}
