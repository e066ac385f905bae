/*
 * Serializes a frame-queue-count notification. The constructor fixes the header and allocates one
 * reusable buffer, and toBytes fills that buffer with the header bytes followed by the four
 * counts. Callers set the public count fields, then call toBytes. Instances can be kept in POOL.
 */
package app.message;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import java.nio.ByteBuffer;
import java.util.Arrays;

import app.core.AppContext;
import app.log.Logger2;
import pool.ObjectPool;

public final class FrameQueueCount {
    public static final ObjectPool<FrameQueueCount> POOL = new ObjectPool<>(100);

    public final NotificationMessage header;
    // The four counts in wire order: left the delayed frames, top the delayed renders, right and
    // bottom their averages per sample.
    public Integer left;
    public Integer top;
    public Integer right;
    public Integer bottom;

    public final ByteBuffer buffer;

    public FrameQueueCount(int left, int top, int right, int bottom) {
        // The header is built once, so every toBytes call sends the same sequence number.
        header = new NotificationMessage(
                MessageId.BYPD_MESSAGE_ID_FRAME_QUEUE_COUNT,
                16
        );

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // 20 + 4 * 4 = 36 bytes.
        this.buffer = ByteBuffer.allocate(36); // 20-byte header plus four ints
    }

    public final byte[] toBytes() {
        final ByteBuffer buffer = this.buffer;
        // clear rewrites the reused buffer from byte 0. Each call returns the same array,
        // overwriting bytes earlier callers still hold.
        buffer.clear();

        buffer.put(header.toBytes());
        // The header bytes are copied exactly as they are, and only the putInt calls use byte
        // order. The counts land at offsets 20, 24, 28 and 32. A null count field throws
        // NullPointerException when it is unboxed here.
        buffer.order(LITTLE_ENDIAN).putInt(left);
        buffer.order(LITTLE_ENDIAN).putInt(top);
        buffer.order(LITTLE_ENDIAN).putInt(right);
        buffer.order(LITTLE_ENDIAN).putInt(bottom);

        // The full byte dump is logged only when dpLevel is 1.
        if (AppContext.config.dpLevel == 1) {
            Logger2.verbose("byte : %s", Arrays.toString(buffer.array()));
        }

        return buffer.array();
    }
}
