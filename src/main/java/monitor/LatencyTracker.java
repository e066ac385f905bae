/*
 * Counts frames and sums header-to-body delays between calls to takeCounts. Every method is
 * synchronized, so reports and takeCounts may come from different threads.
 */
package monitor;

/**
 * Received screen frames: the socket reports each frame's header and body arrival times (paired
 * by sequence number) and counts each whole frame.
 */
public final class LatencyTracker {
    private int headerSequence = -1;
    private long headerTime;
    private int received;
    private long latencySum;

    public synchronized void onFrame() {
        received++;
    }

    public synchronized void onHeaderReceived(int sequence, int length, long time) {
        headerSequence = sequence;
        headerTime = time;
    }

    public synchronized void onBodyReceived(int sequence, int length, long time) {
        // Only the latest header is remembered. A body whose sequence does not match it adds no
        // time, although onFrame may still count that frame and lower the mean.
        if (sequence == headerSequence) {
            latencySum += time - headerTime;
        }
    }

    /** Frames received since the last call, and their mean header-to-body time in ms. */
    public synchronized int[] takeCounts() {
        // For example, 3 frames with a summed latency of 50 give a mean of 16 by integer division.
        // With no frames the mean is 0, which avoids dividing by zero.
        int[] counts = {received, received == 0 ? 0 : (int) (latencySum / received)};
        received = 0;
        latencySum = 0;
        return counts;
    }
}
