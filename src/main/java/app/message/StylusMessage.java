/*
 * Builds a pooled stylus message that holds its own reference-counted copy of a StylusEvent, then
 * serializes it as a header followed by a 13-byte little-endian stylus packet, 33 bytes in all.
 */
package app.message;

import app.log.Logger2;
import pool.ObjectPool;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StylusMessage {
    public DataMessage header;
    public StylusEvent stylus = null;
    
    public static final ObjectPool<StylusMessage> POOL = new ObjectPool<>(100);
       
    public static StylusMessage obtain(StylusEvent stylus) {
        StylusMessage result = POOL.acquire();
        if (result == null) {
            result = new StylusMessage();
            Logger2.debug("DATA_STYLUS_EVENT allocated");
        }
        
        // only stylus events (type 2) replace the stored event
        if (stylus.eventType == 2) {
            // The event the message held before is recycled before the new copy replaces it, so a
            // reused message never keeps two references.
            if (result.stylus != null) {
                result.stylus.recycle();
                result.stylus = null;
            }
            
            StylusEvent copy = StylusEvent.obtainCopy(stylus);
            result.stylus = copy;
        }
        
        // null is returned only when no event ended up stored, so callers must check for it before
        // using the message.
        if (result.stylus == null) {
            return null;
        }
        
        // The length 13 matches the packet that toBytes writes.
        result.header = new DataMessage(
                MessageId.BYPD_MESSAGE_ID_STYLUS_EVENT, 13);
        
        return result;
    }
    
    public final byte[] toBytes() {
        // The 33 bytes leave 20 for header.toBytes ahead of the 13-byte packet.
        ByteBuffer buf = ByteBuffer.allocate(33)
                .put(this.header.toBytes());
        
        // stylus packet
        StylusEvent stylus = this.stylus;
        ByteBuffer packet = ByteBuffer.allocate(13);
        // Packet layout: phase code (2 bytes), attr (1), then x, y, pressure, x tilt and y tilt as
        // little-endian shorts of 2 bytes each, 13 bytes in all. The attr derived from the phase
        // is sent, not attrFlags.
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.phase.value.shortValue());
        packet.put(stylus.attr);
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.xPos.shortValue());
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.yPos.shortValue());
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.pressure.shortValue());
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.xTilt.shortValue());
        packet.order(ByteOrder.LITTLE_ENDIAN).putShort(stylus.yTilt.shortValue());
        buf.put(packet.array());
        
        return buf.array();
    }
    
    // creates string from the message object
    @Override
    public final String toString() {
        return "data stylus event : " + this.stylus.toString() + "\n";
    }
}
