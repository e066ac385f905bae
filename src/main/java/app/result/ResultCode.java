/*
 * Maps the numeric result codes of responses to enum constants, and BY_CODE turns a received int
 * back into its constant.
 */
package app.result;

import android.util.SparseArray;

/**
 * Result codes that the desktop program puts in the last header slot of its responses.
 */
public enum ResultCode {
    SUCCESS(0),
    FAILED(1),
    /** The two sides speak different protocol versions: the desktop program must be updated. */
    PROTOCOL_VERSION_MISMATCH(2),
    /** This app is older than the desktop program accepts: the app must be updated. */
    CLIENT_VERSION_TOO_OLD(3),
    /** The desktop program refused this tablet. */
    CONNECTION_REFUSED(4);

    public final int code;
    public static final SparseArray<ResultCode> BY_CODE = new SparseArray<>();

    static {
        for (ResultCode e : values()) {
            // append fits here because the codes come in ascending order, 0 to 4. Looking up a
            // code that is not listed, such as 7, gives null from BY_CODE.get.
            BY_CODE.append(e.code, e);
        }
    }

    ResultCode(int code) {
        this.code = code;
    }
}
