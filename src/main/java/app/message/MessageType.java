/*
 * Message kinds with wire codes 0 to 3; BY_CODE maps a received short code back to its kind and
 * gives null for an unknown code.
 */
package app.message;

import android.util.SparseArray;

public enum MessageType {
    BYPD_MESSAGE_TYPE_REQUEST(0),
    BYPD_MESSAGE_TYPE_RESPONSE(1),
    BYPD_MESSAGE_TYPE_NOTIFICATION(2),
    BYPD_MESSAGE_TYPE_DATA(3);

    public final Short code;
    public static final SparseArray<MessageType> BY_CODE = new SparseArray<>();

    static {
        for (MessageType e : values()) {
            BY_CODE.append(e.code, e);
        }
    }

    MessageType(int code) {
        this.code = (short) code;
    }
}
