/*
 * Stand-in for Firestore's SyncEngine: local store (a), remote store (b), waiting write tasks by
 * batch (k) and the current user (m). h hands changed documents to the query views, of which
 * there are none here.
 */
package f6;

import java.util.HashMap;

public final class g0_2 {
    public final g6.m_2 a;
    public final k6.u_2 b;
    public final HashMap<Object, Object> k = new HashMap<>();
    public e6.c_2 m;

    public g0_2(g6.m_2 localStore, k6.u_2 remoteStore, e6.c_2 user) {
        this.a = localStore;
        this.b = remoteStore;
        this.m = user;
    }

    public void h(Object changedDocuments, Object remoteEvent) {
    }
}
