/*
 * Stand-in for Firestore's RemoteDocumentCache: documents by key.
 */
package g6;

import java.util.HashMap;
import java.util.Map;

public final class c0_2 {
    public final Map<Object, Object> documents = new HashMap<>();
}
