/*
 * Lists client application types with 16-bit codes. A static block fills CLIENT_TYPES_BY_CODE once
 * at class load, so a code maps back to its constant, or to null when it is not listed.
 */
package app.message;

import android.util.SparseArray;

public enum ClientAppType {
    /* Unknown application */
    BYPD_CLIENT_APP_TYPE_UNKNOWN(0x0000),

    BYPD_CLIENT_APP_TYPE_EASYCANVAS(0x0001),

    BYPD_CLIENT_APP_TYPE_NEWTWOMON(0x0002),

    BYPD_CLIENT_APP_TYPE_EASYCANVAS_PRO(0x0003);

    public final Short code;

    public static final SparseArray<ClientAppType> CLIENT_TYPES_BY_CODE = new SparseArray<ClientAppType>();

    static {
        for(ClientAppType e : values()) {
            CLIENT_TYPES_BY_CODE.append(e.code.shortValue(), e);
        }
    }

    private ClientAppType(int i) {
        code = (short)i;
    }
}
