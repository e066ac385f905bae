/*
 * Stand-in for Firebase Messaging's RequestDeduplicator: the requests in flight, by key.
 */
package ipc;

import java.util.HashMap;
import java.util.Map;

public final class RequestTracker {
    public final Map<Object, Object> pending = new HashMap<>();
}
