/*
 * Stand-in for the Play Billing library's SkuDetails: a product of the store, as JSON (b).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        // Accepts JSON without a productId, unlike the library's SkuDetails, which rejects an
        // empty SKU.
        b = new JSONObject(json);
    }

    /** The product type: "inapp" or "subs". */
    public String a() {
        return b.optString("type");
    }
}
