/*
 * Wraps a keyboard shortcut event in a pooled outgoing message: obtain pairs a reference-counted
 * copy of the event with a data header, and toBytes lays the header and a 9-byte event packet into
 * one 29-byte array. A reused message first recycles the event it held before, so each message
 * owns exactly one event reference.
 */
package app.message;

import debug.EventTracer;
import app.log.Logger2;
import pool.ObjectPool;
import java.nio.ByteBuffer;

/**
 * A final class that creates a data Message object describing
 * a {@link ShortcutEvent} and can be converted to byte form.
 */
public final class ShortcutMessage {
    /**
     * A Data Header Message object that gives the size of the
     * data being sent.
     */
    public DataMessage header;
    
    /**
     * The {@link ShortcutEvent} packet being sent.
     */
    public ShortcutEvent shortcut = null;
    
    /**
     * A pool available for reuse.
     */
    public static final ObjectPool<ShortcutMessage> POOL = new ObjectPool<>(100);
       
    /**
     * Obtain a new data message object corresponding to given
     * {@link ShortcutEvent}. If a previous ShortcutEvent is stored
     * in the object, it is released.
     * 
     * @param shortcut The shortcut event object to be stored within data
     * message object.
     * @return the data message object holding a copy of the given shortcut event.
     */
    public static ShortcutMessage obtain(ShortcutEvent shortcut) {
        ShortcutMessage result = POOL.acquire();
        if (result == null) {
            result = new ShortcutMessage();
            Logger2.debug("DATA_SHORTCUT_EVENT allocated");
        }
        
        // A pooled message can still hold the event from its last use; recycling it here gives
        // that reference back before the field is overwritten.
        if (result.shortcut != null) {
            // if event exists in this data member, destroy it
            result.shortcut.recycle(); // release data stored in the event
            result.shortcut = null;
        }
        
        ShortcutEvent copy = ShortcutEvent.POOL.acquire();
        if (copy == null) {
            copy = new ShortcutEvent(shortcut);
            Logger2.debug("SHORTCUT EVENT allocated");
        }
        else {
            copy.type = shortcut.type;
            copy.flags = shortcut.flags;
            // Cloning keeps the copy from sharing the caller's data array, so later edits to the
            // original do not alter the queued message.
            copy.data = shortcut.data.clone();
            copy.extra = shortcut.extra;
        }
        // a pooled event must not be referenced yet
        EventTracer.checkEquals(0, copy.refCount);
        // The copy leaves here with a count of 1, owned by this message; the recycle above is what
        // later drops it.
        ++copy.refCount;
        
        result.shortcut = copy;
        result.header = new DataMessage(
                MessageId.BYPD_MESSAGE_ID_KEYBOARD_EVENT, Integer.valueOf(9));
        
        return result;
    }
    
    // convert data message into it's byte form that is ready to be sent
    public final byte[] toBytes() {        
        // The 29 bytes hold the header plus the 9-byte packet, so header.toBytes must supply at
        // most 20 bytes, or put throws BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(29)
                .put(this.header.toBytes());
        
        // 9 byte shortcut packet
        ShortcutEvent shortcut = this.shortcut;
        ByteBuffer packet = ByteBuffer.allocate(9)
                .put(shortcut.type)
                .put(shortcut.flags)
                .put(shortcut.data)
                .put(shortcut.extra);
        buf.put(packet.array());
        
        return buf.array();
    }
    
    // create string of the shortcut event
    @Override
    public final String toString() {
        return "data shortcut event : " + this.shortcut.toString() + "\n";
    }
}
