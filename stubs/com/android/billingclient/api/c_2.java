/*
 * Stand-in for the Play Billing library's BillingResult: a response code (a) and a debug
 * message (b).
 */
package com.android.billingclient.api;

public final class c_2 {
    public int a;
    public String b;

    public c_2() {
    }

    c_2(int code, String message) {
        a = code;
        b = message;
    }

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
