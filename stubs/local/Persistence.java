/*
 * Stand-in for Firestore's persistence: a mutation queue per user (w), the index manager (v),
 * and transactions (K with a result, L without).
 */
package local;

import java.util.HashMap;
import java.util.Map;

import util.Supplier;

public final class Persistence {
    private final Map<String, g6.y_2> queues = new HashMap<>();
    private final g6.g_2 indexes = new g6.g_2();

    public synchronized g6.y_2 w(e6.c_2 user) {
        return queues.computeIfAbsent(String.valueOf(user.a), uid -> new g6.y_2());
    }

    public g6.g_2 v() {
        return indexes;
    }

    public synchronized Object K(String action, Supplier job) {
        return job.get();
    }

    public synchronized void L(Runnable job, String action) {
        job.run();
    }
}
