/*
 * Stand-in for the Play Billing library's Purchase: a purchase of the store, as JSON (c).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final JSONObject c;

    /**
     * Takes only the JSON. The library's Purchase is also built with the store's signature.
     */
    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    /** The product ids ("productIds", or the single "productId"). */
    public List<String> a() {
        ArrayList<String> ids = new ArrayList<>();
        JSONArray array = c.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) ids.add(array.optString(i));
        } else if (c.has("productId")) {
            ids.add(c.optString("productId"));
        }
        return ids;
    }
}
