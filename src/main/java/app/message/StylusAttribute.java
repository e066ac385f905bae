/*
 * Names stylus state bits as single-bit masks that can be ORed into one word. BY_VALUE maps each
 * single bit back to its constant, so a combined mask such as 0x0003 has no entry.
 */
package app.message;

import android.util.SparseArray;

public enum StylusAttribute {
    BYPD_STYLUS_ATTRIB_NONE             ((short) 0x0000),
    BYPD_STYLUS_ATTRIB_TIP_SWITCH       ((short) 0x0001),
    BYPD_STYLUS_ATTRIB_BARREL_SWITCH    ((short) 0x0002),
    BYPD_STYLUS_ATTRIB_ERASER_SWITCH    ((short) 0x0004),
    BYPD_STYLUS_ATTRIB_INVERT           ((short) 0x0008),
    BYPD_STYLUS_ATTRIB_IN_RANGE         ((short) 0x0010);

    public final short value;

    public static final SparseArray<StylusAttribute> BY_VALUE = new SparseArray<StylusAttribute>();

    static {
        for (StylusAttribute e : values()) {
            BY_VALUE.append(e.value, e);
        }
    }

    private StylusAttribute(int i) {
        value = (short) i;
    }
}
