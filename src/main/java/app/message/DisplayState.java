/*
 * Display power states with wire codes 0 to 2, and a lookup from code to state that gives null for
 * an unknown code.
 */
package app.message;

import android.util.SparseArray;

public enum DisplayState {
    BYPD_DISPLAY_STATE_OFF(0), BYPD_DISPLAY_STATE_ON(1), BYPD_DISPLAY_STATE_DIMMED(2);

    public final Short code;

    public static final SparseArray<DisplayState> BY_CODE = new SparseArray<>();

    static {
        for (DisplayState e : values()) {
            BY_CODE.append(e.code, e);
        }
    }

    DisplayState(int code) {
        this.code = (short) code;
    }
}
