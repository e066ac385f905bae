/*
 * Stand-in for Firestore's consumer that adds each sequence number to the buffer.
 */
package local;

public final class SequenceNumberConsumer {
    private final LruGarbageCollector.RollingSequenceNumberBuffer buffer;

    public SequenceNumberConsumer(int kind, LruGarbageCollector.RollingSequenceNumberBuffer buffer) {
        this.buffer = buffer;
    }

    public void accept(long sequenceNumber) {
        buffer.add(sequenceNumber);
    }
}
