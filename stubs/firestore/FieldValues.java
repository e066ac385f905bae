/*
 * Stand-in for Firestore's FieldValue sentinels: SERVER_TIMESTAMP asks for the time at which the
 * store applies the write.
 */
package firestore;

public final class FieldValues {
    private FieldValues() {
    }

    public static final Object SERVER_TIMESTAMP = new Object() {
        @Override
        public String toString() {
            return "FieldValue.serverTimestamp()";
        }
    };
}
