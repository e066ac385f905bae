/*
 * Stand-in for helpers that the Play Billing and Firestore libraries share under one shrunk
 * name: the billing usage-log entries (a0 for a failed call, l0 for a call made) and the
 * internal assertion N.
 */
package u7;

import com.google.android.gms.internal.play_billing.e3_2;

public final class c_2 {
    private c_2() {
    }

    public static e3_2 a0(int reason, int operation, com.android.billingclient.api.c_2 result) {
        return new e3_2(reason, operation, result.a, result.b);
    }

    public static e3_2 l0(int operation) {
        return new e3_2(0, operation, 0, null);
    }

    public static void N(boolean condition, String message, Object... args) {
        if (!condition) throw new IllegalStateException(String.format(message, args));
    }
}
