package strings;

/**
 * Appends one text to another.
 */
public final class StringAppender {
    private StringAppender() {
    }

    public static String append(String text, String tail) {
        return text + tail;
    }
}
