/*
 * Stand-in for Firestore's view snapshot of one document: its fields, or null when there is no
 * document.
 */
package app.query;

import java.util.Map;

public final class QuerySnapshot {
    public final String path;
    public final Map<String, Object> document;
    public final boolean fromCache;

    public QuerySnapshot(String path, Map<String, Object> document, boolean fromCache) {
        this.path = path;
        this.document = document;
        this.fromCache = fromCache;
    }
}
