/*
 * Stand-in for Firebase components' LazySet: providers (a) until the set is made, then values (b).
 */
package v5;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class r {
    public final Set<Object> a = ConcurrentHashMap.newKeySet();
    public volatile Set<Object> b;
}
