/*
 * Stand-in for the Play Billing library's BillingFlowParams (the launch parameters that the app
 * fills in field by field).
 */
package com.android.billingclient.api;

import java.util.ArrayList;

import com.google.android.gms.internal.play_billing.f4_2;

public final class b_2 {
    /** SubscriptionUpdateParams: old purchase token, external transaction id, proration modes. */
    public static final class b_3 {
        public String a;
        public String b;
        public int c;
        public int d;
    }

    /** ProductDetailsParams (no entry is ever made: the app passes SkuDetails). */
    public static final class a_2 {
    }

    public boolean a;
    public String b;
    public String c;
    public b_3 d;
    public f4_2 e;
    public ArrayList<SkuDetails> f;
    public boolean g;
}
