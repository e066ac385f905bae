/*
 * Lists the phases of a touch or stylus contact with the short codes written into each packet, and
 * fills BY_VALUE at class load to map a code back to its phase.
 */
package app.message;

import android.util.SparseArray;

public enum TouchPhase {
    BYPD_TOUCH_UNKNOWN(0),
    BYPD_TOUCH_BEGAN(1),
    BYPD_TOUCH_MOVED(2),
    BYPD_TOUCH_STATIONARY(3),
    BYPD_TOUCH_ENDED(4),
    BYPD_TOUCH_CANCELLED(5);
    
    public final Short value;
    public static final SparseArray<TouchPhase> BY_VALUE = new SparseArray<>();
    
    static {
        for (TouchPhase type: TouchPhase.values()) {
            BY_VALUE.append(type.value, type);
        }
    }
    
    private TouchPhase(int value) {
        this.value = (short)value;
    }
}
