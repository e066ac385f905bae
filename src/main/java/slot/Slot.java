/*
 * A three-int record that is created either empty with only a key or read from bytes.
 */
package slot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One 12-byte little-endian record of a report: int key, int value, int state.
 */
public final class Slot {
    public int key;
    public int value;
    public int state;

    public Slot(int key) {
        this.key = key;
    }

    public Slot(byte[] bytes) {
        // Reads the first 12 bytes as little-endian. Fewer than 12 bytes throws
        // BufferUnderflowException, and any extra bytes are ignored.
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        key = buf.getInt();
        value = buf.getInt();
        state = buf.getInt();
    }
}
