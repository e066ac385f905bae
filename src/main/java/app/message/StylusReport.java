/*
 * Holds a stylus report made of an id, flags, a count and ten fixed slots. It is either built
 * empty for filling or decoded from a little-endian buffer.
 */
package app.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import slot.Slot;

public final class StylusReport {
    public final Slot[] slots;
    public Integer count;
    public byte flags;
    public Integer id;

    public StylusReport() {
        id = 0;
        flags = (byte)0;
        count = 0;
        slots = new Slot[10];

        for(int i = 0; i < 10; i++) {
            slots[i] = new Slot(1);
        }
    }

    public StylusReport(ByteBuffer byteBuffer) {
        // A buffer still at its write position is flipped so reading starts at zero. The layout is
        // a 9-byte header (int, byte, int) followed by ten 12-byte slots, 129 bytes in all.
        if(byteBuffer.position() != 0) {
            ((Buffer) byteBuffer).flip();
        }

        id = Integer.valueOf(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt());
        flags = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).get();
        count = Integer.valueOf(byteBuffer.order(ByteOrder.LITTLE_ENDIAN).getInt());

        slots = new Slot[10];
        for(int i = 0; i < 10; i++) {
            byte[] bytes = new byte[12];
            byteBuffer.get(bytes);
            slots[i] = new Slot(bytes);
        }
    }
}
