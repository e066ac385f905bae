/*
 * Lists touch attribute bits as powers of two so they can be ORed together; BY_VALUE maps a single
 * bit back to its constant, and a combined mask such as 3 has no entry.
 */
package app.message;

import android.util.SparseArray;

public enum TouchAttrib {
    BYPD_TOUCH_ATTRIB_NONE(0),
    BYPD_TOUCH_ATTRIB_TIP_SWITCH(1),
    BYPD_TOUCH_ATTRIB_IN_RANGE(2),
    BYPD_TOUCH_ATTRIB_CONFIDENCE(4);
    
    public final short value;
    public static final SparseArray<TouchAttrib> BY_VALUE = new SparseArray<>();
    
    static {
        for (TouchAttrib type: TouchAttrib.values()) {
            BY_VALUE.append(type.value, type);
        }
    }
    
    private TouchAttrib(int value) {
        this.value = (short)value;
    }
}
