/*
 * Stand-in for the Play Billing library's logging and bundle helpers.
 */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class u_2 {
    private u_2() {
    }

    public static void d(String tag, String message) {
        Log.v(tag, message);
    }

    public static void e(String tag, String message) {
        Log.w(tag, message);
    }

    public static void f(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    /** The bundle's RESPONSE_CODE; 6 (ERROR) when there is none. */
    public static int a(String tag, Bundle bundle) {
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE", 6);
    }

    /** The bundle's DEBUG_MESSAGE; "" when there is none. */
    public static String c(String tag, Bundle bundle) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
