/*
 * Collects active TouchEvent contacts under a data header and serializes them as the header, a
 * one-byte contact count and one 8-byte record per contact; recycle returns every contact and the
 * message itself to their pools.
 */
package app.message;

import pool.ObjectPool;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class TouchMessage {
    // data header
    public DataMessage header;
    
    // array of touch events that are active
    public final ArrayList<TouchEvent> contacts = new ArrayList<>();
    
    // object pool to let TouchMessage object reused
    public static final ObjectPool<TouchMessage> POOL = new ObjectPool<>(100);
    
    public final byte[] toBytes() {
        // The 21 bytes cover the header plus the count byte, so header.toBytes must give at most
        // 20 bytes; for 3 contacts the array is 3 * 8 + 21 = 45 bytes.
        int totalSize = contacts.size() * TouchEvent.DATA_SIZE + 21;
        ByteBuffer buf = ByteBuffer.allocate(totalSize)
                .put(this.header.toBytes())
                .put((byte)contacts.size());
        
        for (TouchEvent contact : contacts) {
            // 8 byte touch packet
            ByteBuffer packet = ByteBuffer.allocate(TouchEvent.DATA_SIZE);
            // Record layout: phase code (2 bytes, little-endian), attr, contact id, then x and y
            // (2 bytes each, little-endian), which is the 8 bytes of DATA_SIZE.
            packet.order(ByteOrder.LITTLE_ENDIAN).putShort(contact.phase.value.shortValue());
            packet.put(contact.attr);
            packet.put(contact.contactId);
            packet.order(ByteOrder.LITTLE_ENDIAN).putShort(contact.xPos.shortValue());
            packet.order(ByteOrder.LITTLE_ENDIAN).putShort(contact.yPos.shortValue());
            buf.put(packet.array());
        }
        
        return buf.array();
    }
    
    public final void recycle() {
        // release touch events in array for reuse
        for (TouchEvent contact : contacts) {
            // Each contact gives up the reference this message held; clear then empties the list
            // so the pooled message carries no old contacts.
            contact.recycle();
        }
        contacts.clear();
        
        // release message object itself
        POOL.release(this);
    }
    
    // creates whole packet's string
    @Override
    public final String toString() {
        // display header containing number of events in array
        String str  = "active_contact_count : " + contacts.size() + "\n";
        
        // display each event in array
        for (TouchEvent contact : contacts) {
            str += contact.toString() + "\n";
        }
        
        return str;
    }
}
