/*
 * Lists display packet kinds with their wire codes, and fills BY_VALUE at class load so a code
 * maps back to its constant.
 */
package app.message;

import android.util.SparseArray;

public enum DisplayPacketType {
    DISPCAPT_DISPLAY_PACKET_TYPE_IMAGE(0),
    DISPCAPT_DISPLAY_PACKET_TYPE_STREAM_MPEG2(1),
    DISPCAPT_DISPLAY_PACKET_TYPE_STREAM_MPEG4(2),
    DISPCAPT_DISPLAY_PACKET_TYPE_STREAM_H264(3);
    
    public final Short value;
    public static final SparseArray<DisplayPacketType> BY_VALUE = new SparseArray<>();
    
    static {
        for (DisplayPacketType type : DisplayPacketType.values()) {
            // A code with no entry makes BY_VALUE.get return null.
            BY_VALUE.append(type.value, type);
        }
    }
    
    private DisplayPacketType(int value) {
        this.value = (short)value;
    }
}
