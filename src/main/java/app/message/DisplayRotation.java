/*
 * Enumerates the four display rotations with 16-bit codes 0 to 3. ROTATIONS_BY_CODE is filled once
 * at class load so a code maps back to its constant.
 */
package app.message;

import android.util.SparseArray;

public enum DisplayRotation {
    BYPD_DISPLAY_ROTATION_0     (0x0000),
    BYPD_DISPLAY_ROTATION_90    (0x0001),
    BYPD_DISPLAY_ROTATION_180   (0x0002),
    BYPD_DISPLAY_ROTATION_270   (0x0003);

    public final Short code;

    public static final SparseArray<DisplayRotation> ROTATIONS_BY_CODE = new SparseArray<DisplayRotation>();

    static {
        for(DisplayRotation e : values()) {
            ROTATIONS_BY_CODE.append(e.code.shortValue(), e);
        }
    }

    private DisplayRotation(int i) {
        code = (short)i;
    }
}
