/*
 * Stand-in for the Play Billing library's usage-log entry: the reason, the operation and the
 * result.
 */
package com.google.android.gms.internal.play_billing;

public final class e3_2 {
    public final int reason;
    public final int operation;
    public final int responseCode;
    public final String debugMessage;

    public e3_2(int reason, int operation, int responseCode, String debugMessage) {
        this.reason = reason;
        this.operation = operation;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "operation " + operation + " reason " + reason + " response " + responseCode
                + (debugMessage == null || debugMessage.isEmpty() ? "" : " (" + debugMessage + ")");
    }
}
