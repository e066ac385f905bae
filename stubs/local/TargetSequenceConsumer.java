/*
 * Stand-in for Firestore's consumer that adds each target's sequence number to the buffer.
 */
package local;

import java.util.function.Consumer;

public final class TargetSequenceConsumer implements Consumer<TargetData> {
    private final LruGarbageCollector.RollingSequenceNumberBuffer buffer;

    public TargetSequenceConsumer(int kind, LruGarbageCollector.RollingSequenceNumberBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void accept(TargetData target) {
        buffer.add(target.sequenceNumber);
    }
}
