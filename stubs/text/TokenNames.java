/*
 * Stand-in for the names of the Lottie JSON reader's tokens (numbered as JsonTokenReader.peek).
 */
package text;

public final class TokenNames {
    private TokenNames() {
    }

    private static final String[] NAMES = {"BEGIN_ARRAY", "END_ARRAY", "BEGIN_OBJECT", "END_OBJECT", "NAME", "STRING",
        "NUMBER", "BOOLEAN", "NULL", "END_DOCUMENT"};

    public static String nameOf(int token) {
        return token >= 1 && token <= NAMES.length ? NAMES[token - 1] : "null";
    }
}
