/*
 * Stand-in for Firestore's LocalDocumentsView: b gives the cached documents of the keys.
 */
package g6;

import java.util.LinkedHashMap;
import java.util.Map;

public final class h_2 {
    private final c0_2 cache;

    public h_2(c0_2 cache, y_2 queue, g_2 indexes) {
        this.cache = cache;
    }

    public Map<Object, Object> b(w5.e_2 keys) {
        Map<Object, Object> documents = new LinkedHashMap<>();
        for (Object key : keys.elements) {
            Object document = cache.documents.get(key);
            // Keys with no cached document are dropped here, whereas Firestore's view returns
            // every requested key.
            if (document != null) documents.put(key, document);
        }
        return documents;
    }
}
