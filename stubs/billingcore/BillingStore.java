/*
 * Stand-in for the Play store behind the Play Billing library: an in-process store of products
 * (SkuDetails JSON) and purchases (Purchase JSON). It is empty by default, so the app is unpaid;
 * only a test's own call adds a product or a purchase, or lets a buyer accept a purchase.
 * Launching a purchase answers RESPONSE_CODE 4 (ITEM_UNAVAILABLE) for an unknown product, 7
 * (ITEM_ALREADY_OWNED) for an owned one, 1 (USER_CANCELED) while no buyer accepts, else 0 with a
 * BUY_INTENT that reports the new, unacknowledged purchase through the PURCHASES_UPDATED
 * broadcast.
 */
package billingcore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public final class BillingStore {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<String[]> purchases = new ArrayList<>(); // {type, json}
    private static boolean buyerAccepts;

    private BillingStore() {
    }

    /** Test call: adds a product ("productId", "type", "price", ...). */
    public static synchronized void addProduct(String skuDetailsJson) throws JSONException {
        SkuDetails details = new SkuDetails(skuDetailsJson);
        products.put(details.b.optString("productId"), details);
    }

    /** Test call: adds a purchase of the type ("productIds", "purchaseState", "purchaseTime", ...). */
    public static synchronized void addPurchase(String type, String purchaseJson) throws JSONException {
        new JSONObject(purchaseJson);
        purchases.add(new String[] {type, purchaseJson});
    }

    /** Test call: whether the buyer accepts the purchases that the app launches. */
    public static synchronized void setBuyerAccepts(boolean accepts) {
        buyerAccepts = accepts;
    }

    /** Test call: empties the store. */
    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        buyerAccepts = false;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (String[] entry : purchases) {
            if (!entry[0].equals(type)) continue;
            try {
                list.add(new Purchase(entry[1]));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static synchronized List<SkuDetails> products(String type, List<String> ids) {
        List<SkuDetails> list = new ArrayList<>();
        for (String id : ids) {
            SkuDetails details = products.get(id);
            if (details != null && details.a().equals(type)) list.add(details);
        }
        return list;
    }

    static synchronized boolean acknowledge(String token) {
        for (String[] entry : purchases) {
            try {
                JSONObject json = new JSONObject(entry[1]);
                if (!token.equals(json.optString("purchaseToken"))) continue;
                json.put("acknowledged", true);
                entry[1] = json.toString();
                return true;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    public static synchronized Bundle launch(Context context, String productId, String type) {
        Bundle answer = new Bundle();
        SkuDetails details = products.get(productId);
        if (details == null || !details.a().equals(type)) {
            return answer(answer, 4, "Item is not available for purchase.");
        }
        for (Purchase purchase : purchases(type)) {
            if (purchase.a().contains(productId)) return answer(answer, 7, "Item is already owned.");
        }
        if (!buyerAccepts) return answer(answer, 1, "The buyer cancelled the purchase.");
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            purchases.add(new String[] {type, json.toString()});
            ArrayList<String> data = new ArrayList<>();
            data.add(json.toString());
            Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                    .setPackage(context.getPackageName())
                    .putExtra("RESPONSE_CODE", 0)
                    .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data);
            // BUY_INTENT here is a broadcast that reports the purchase at once; the Play Store's
            // is an activity where the buyer confirms.
            answer.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(context, 0, updated,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer(answer, 0, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle answer(Bundle answer, int code, String message) {
        answer.putInt("RESPONSE_CODE", code);
        answer.putString("DEBUG_MESSAGE", message);
        return answer;
    }
}
