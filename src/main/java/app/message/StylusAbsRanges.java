/*
 * Decodes a 20-byte little-endian record of stylus limits from a ByteBuffer: all minimums, then
 * all maximums, for x, y, pressure, x tilt and y tilt. It exposes the pressure maximum as
 * maxPressure, and toString prints every field.
 */
package app.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StylusAbsRanges {
    public final Short xPosMin;
    public final Short yPosMin;
    public final Short pressureMin;
    public final Short xTiltMin;
    public final Short yTiltMin;
    public final Short xPosMax;
    public final Short yPosMax;
    public final Short pressureMax;
    public final Short xTiltMax;
    public final Short yTiltMax;
    /** The pressure the input view maps a full press to. */
    public final short maxPressure;
    
    public StylusAbsRanges(ByteBuffer buf) {
        // A non-zero position is taken to mean the buffer was just written, so flip rewinds it to
        // read those bytes from 0; the order calls below leave the buffer little-endian
        // afterwards.
        if (buf.position() != 0) {
            ((Buffer) buf).flip();
        }
        
        // Ten shorts are read in wire order, minimums before maximums; fewer than 20 remaining
        // bytes make getShort throw BufferUnderflowException.
        xPosMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yPosMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        pressureMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        xTiltMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yTiltMin = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        xPosMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yPosMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        pressureMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        xTiltMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        yTiltMax = buf.order(ByteOrder.LITTLE_ENDIAN).getShort();
        maxPressure = pressureMax;
    }
    
    @Override
    public final String toString() {
        String str = "x_pos_min : " + xPosMin;
        str += ", x_pox_max : " + xPosMax;
        str += ", y_pos_min : " + yPosMin;
        str += ", y_pos_max : " + yPosMax;
        str += ", pressure_min : " + pressureMin;
        str += ", pressure_max : " + pressureMax;
        str += ", x_tilt_min : " + xTiltMin;
        str += ", x_tilt_max : " + xTiltMax;
        str += ", y_tilt_min : " + yTiltMin;
        str += ", y_tilt_max : " + yTiltMax;
        
        return str;
    }
}
