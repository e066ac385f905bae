/*
 * Decodes a fixed 12-byte little-endian record of touch-contact limits from a ByteBuffer into
 * read-only fields, then derives the coordinate scale and batch size from the maxima; toString
 * renders every field for logging.
 */
package app.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ContactRanges {
    public final byte contactIdMin;
    public final byte contactIdMax;
    public final Short xPosMin;
    public final Short yPosMin;
    public final Short xPosMax;
    public final Short yPosMax;
    public final byte activeCountMin;
    public final byte activeCountMax;
    /** The touch coordinate range the input view scales to (0..xPosMax, used for both axes). */
    public final short maxCoordinate;
    /** Contacts sent in one touch message at most. */
    public final byte defaultBatchSize;
    
    public ContactRanges(ByteBuffer buf) {
        // A non-zero position is taken to mean the buffer was just written, so flip makes those
        // bytes readable from index 0; a buffer already at position 0 is read as it stands.
        if (buf.position() != 0) {
            ((Buffer) buf).flip();
        }
        
        // Twelve bytes are consumed in all (two bytes, four shorts, two bytes); a shorter buffer
        // makes a get throw BufferUnderflowException.
        contactIdMin = buf.order(ByteOrder.LITTLE_ENDIAN).get();
        contactIdMax = buf.order(ByteOrder.LITTLE_ENDIAN).get();
        // Wire order puts x min and max before y min and max, unlike the field declarations; each
        // order call also leaves the caller's buffer set to little-endian.
        xPosMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        xPosMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yPosMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yPosMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        activeCountMin = buf.order(ByteOrder.LITTLE_ENDIAN).get();
        activeCountMax = buf.order(ByteOrder.LITTLE_ENDIAN).get();
        maxCoordinate = xPosMax;
        defaultBatchSize = activeCountMax;
    }
    
    @Override
    public final String toString() {
        String str = "contact_id_min : " + contactIdMin;
        str += ", contact_id_max : " + contactIdMax;
        str += ", x_pos_min : " + xPosMin;
        str += ", x_pox_max : " + xPosMax;
        str += ", y_pos_min : " + yPosMin;
        str += ", y_pos_max : " + yPosMax;
        str += ", active_contact_count_min : " + activeCountMin;
        str += ", active_contact_count max : " + activeCountMax;
        
        return str;
    }
}
