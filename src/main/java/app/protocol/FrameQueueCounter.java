/*
 * Keeps per-frame enqueue and render times in a ring of 1024 slots. It also holds running delay
 * sums and a sample count, which FrameCountTask averages under the lock and then clears each
 * period. The lock guards slot reads and writes and the averaging. stopTimer cancels whatever
 * Timer is stored in timer.
 */
package app.protocol;

import app.core.AppContext;
import app.log.Logger2;
import app.net.SocketThread;

import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

public final class FrameQueueCounter {
    public Timer timer;
    public SocketThread session;

    public long delayedFrameSum = 0;
    public long delayedRenderSum = 0;
    /**
     * FrameCountTask divides each sum by sampleCount and skips the division when the count is
     * zero. With 4 samples, sums of 30 and 10 give averages of 7 and 2, because integer division
     * truncates.
     */
    public int sampleCount = 0;

    public final ReentrantLock lock = new ReentrantLock();

    public final class FrameSlot {
        public int frameId = 0;
        public long enqueueTime = 0;
        public long renderTime = 0;
        public long droppedCount = 0;
        public long lastCount = 0;
    }

    private static final int FRAME_QUEUE_SIZE = 1024;
    /**
     * An index maps to index % 1024, so 5 and 1029 share a slot, and the later putSlot replaces
     * the earlier frame.
     */
    public final FrameSlot[] slots = new FrameSlot[FRAME_QUEUE_SIZE];
    public final int periodMs = AppContext.config.frameQueuePeriodMs;

    /**
     * Does nothing when no timer is set. The field is nulled because a cancelled Timer cannot
     * schedule again.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;

            Logger2.debug("FrameQueueCountTimer stopped !!");
        }
    }

    public void updateSlot(int index, Integer frameId, long renderTime) {
        lock.lock();
        // index must be zero or more, because a negative index gives a negative remainder and an
        // out-of-range access.
        final int mod = index % FRAME_QUEUE_SIZE;
        FrameSlot slot = slots[mod];
        if (slot != null) {
            // The render time is stored only if the slot still holds this frame. A slot never
            // filled, or already taken by a later frame, is left alone. The Integer is unboxed for
            // the comparison.
            if (slot.frameId == frameId) {
                slot.renderTime = renderTime;
            }
        }
        lock.unlock();
    }

    public void putSlot(int index, int frameId, long enqueueTime) {
        // The slot is built outside the lock, since only the array store needs it.
        FrameSlot slot = new FrameSlot();
        slot.frameId = frameId;
        slot.enqueueTime = enqueueTime;

        lock.lock();
        slots[index % FRAME_QUEUE_SIZE] = slot;
        lock.unlock();
    }
}
