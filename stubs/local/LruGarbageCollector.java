/*
 * Stand-in for Firestore's LRU garbage collector: its parameters and delegate, and the buffer
 * that keeps the lowest sequence numbers seen.
 */
package local;

import java.util.Collections;
import java.util.PriorityQueue;

public final class LruGarbageCollector {
    public static final class Params {
        public final long cacheSizeThreshold;

        public Params(long cacheSizeThreshold) {
            this.cacheSizeThreshold = cacheSizeThreshold;
        }
    }

    /** Keeps the maxElements lowest numbers added; the queue's head is the highest of them. */
    public static final class RollingSequenceNumberBuffer {
        public final PriorityQueue<Long> queue = new PriorityQueue<>(Collections.reverseOrder());
        private final int maxElements;

        public RollingSequenceNumberBuffer(int maxElements) {
            this.maxElements = maxElements;
        }

        public void add(long sequenceNumber) {
            if (queue.size() < maxElements) {
                queue.add(sequenceNumber);
            } else if (sequenceNumber < queue.peek()) {
                queue.poll();
                queue.add(sequenceNumber);
            }
        }
    }

    /**
     * Empty here. The library's Results says whether collection ran and how many sequence numbers,
     * targets and documents it removed.
     */
    public static final class Results {
    }

    public final Params params;
    public final Object delegate;

    public LruGarbageCollector(Params params, Object delegate) {
        this.params = params;
        this.delegate = delegate;
    }
}
