/*
 * Stand-in for the Play Billing library's table of fixed results. Codes: 0 OK, 1 USER_CANCELED,
 * 3 BILLING_UNAVAILABLE, 5 DEVELOPER_ERROR, 6 ERROR, -1 SERVICE_DISCONNECTED, -2
 * FEATURE_NOT_SUPPORTED, -3 SERVICE_TIMEOUT.
 */
package com.android.billingclient.api;

public final class d {
    private d() {
    }

    public static final c_2 a = new c_2(0, "");
    public static final c_2 b = new c_2(-2, "Client does not support acknowledging purchases.");
    public static final c_2 c = new c_2(3, "Billing service unavailable on device.");
    public static final c_2 d = new c_2(5, "Client is already in the process of connecting to billing service.");
    public static final c_2 e = new c_2(5, "SKU type can't be empty.");
    public static final c_2 f = new c_2(5, "Product type can't be empty.");
    public static final c_2 g = new c_2(-2, "Client does not support extra params.");
    public static final c_2 h = new c_2(5, "Invalid purchase token.");
    public static final c_2 i = new c_2(6, "An internal error occurred.");
    public static final c_2 j = new c_2(0, "");
    public static final c_2 k = new c_2(-1, "Service connection is disconnected.");
    public static final c_2 l = new c_2(-3, "Timeout communicating with service.");
    public static final c_2 m = new c_2(-2, "Client does not support subscriptions.");
    public static final c_2 n = new c_2(-2, "Client does not support multi-item purchases.");
    public static final c_2 o = new c_2(-2, "Client does not support offer_id_token.");
    public static final c_2 p = new c_2(-2, "Client does not support ProductDetails.");
}
