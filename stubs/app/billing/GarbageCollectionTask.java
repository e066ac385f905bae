/*
 * Stand-in for Firestore's garbage-collection job (its shrunk form landed in this package): the
 * local store keeps nothing collectable here, so a run collects nothing.
 */
package app.billing;

import util.Supplier;

public final class GarbageCollectionTask implements Supplier {
    public GarbageCollectionTask(g6.m_2 localStore, g6.s_2 scheduler) {
    }

    @Override
    public Object get() {
        return new g6.s_2.b_2();
    }
}
