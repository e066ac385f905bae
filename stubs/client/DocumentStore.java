/*
 * Part of the Firestore stand-in: the local document store, documents by path
 * ("collection/id"), and the clock that resolves server timestamps. It is empty until the app
 * (or a test) writes to it; a test may set its clock.
 */
package client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import model.ObjectValue;

public final class DocumentStore {
    private static final Map<String, Map<String, Object>> documents = new HashMap<>();
    private static LongSupplier clock = System::currentTimeMillis;

    private DocumentStore() {
    }

    /** A copy of the document's fields, or null when there is no document. */
    public static synchronized Map<String, Object> get(String path) {
        Map<String, Object> fields = documents.get(path);
        return fields == null ? null : ObjectValue.copy(fields);
    }

    public static synchronized void put(String path, Map<String, Object> fields) {
        documents.put(path, ObjectValue.copy(fields));
    }

    public static synchronized void clear() {
        documents.clear();
    }

    /** Milliseconds since the epoch, as the server's clock. */
    public static synchronized long now() {
        return clock.getAsLong();
    }

    public static synchronized void setClock(LongSupplier millis) {
        clock = millis;
    }
}
