/*
 * Enumerates analytics actions with 16-bit codes. Once at class load, a static block fills
 * ACTIONS_BY_CODE so a code can be mapped back to its constant.
 */
package app.message;

import android.util.SparseArray;

public enum AnalyticsAction {
    BYPD_ANALYTICS_ACTION_UNKNOWN       (0x0000),
    BYPD_ANALYTICS_ACTION_FRAME_RATE    (0x0001),
    BYPD_ANALYTICS_ACTION_DISPLAY_SCALING(0x0002),
    BYPD_ANALYTICS_ACTION_FAQ_CLICKED   (0x0003);

    public final Short code;

    public static final SparseArray<AnalyticsAction> ACTIONS_BY_CODE = new SparseArray<AnalyticsAction>();

    static {
        for(AnalyticsAction e : values()) {
            // append fits this loop because values() yields the codes in ascending order.
            ACTIONS_BY_CODE.append(e.code.shortValue(), e);
        }
    }

    private AnalyticsAction(int i) {
        code = (short)i;
    }
}
