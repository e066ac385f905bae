/*
 * Stand-in for Firestore's LRU garbage-collection scheduler: d (the field) is the period between
 * runs in ms; d (the class) is a scheduled run; b_2 the results of one.
 */
package g6;

public final class s_2 {
    public static final long d = 5 * 60 * 1000L;

    /** A scheduled run: its queue (a), local store (b), whether it has run (c), its scheduler. */
    public static final class d {
        public final async.TaskQueue a;
        public final m_2 b;
        public boolean c;
        public final s_2 this$0;

        public d(s_2 scheduler, async.TaskQueue queue, m_2 localStore) {
            this.this$0 = scheduler;
            this.a = queue;
            this.b = localStore;
        }
    }

    /** The results of a run. */
    public static final class b_2 {
    }
}
