/*
 * Stand-in for the Play Billing library's PURCHASES_UPDATED receiver: turns the broadcast's
 * RESPONSE_CODE, DEBUG_MESSAGE and INAPP_PURCHASE_DATA_LIST (purchase JSON) into a result and a
 * purchase list for the client's listener. c: registered; d_3: the holder it is registered from.
 */
package l1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import billingcore.PurchaseUpdateListener;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;

public final class k_2 extends BroadcastReceiver {
    public boolean c;
    public s7.b_2 d_3;

    private final PurchaseUpdateListener listener;

    public k_2(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.billing.PURCHASES_UPDATED".equals(intent.getAction())) {
            Log.d("BillingBroadcastManager", "ignored " + intent.getAction());
            return;
        }
        c_2 result = new c_2();
        result.a = intent.getIntExtra("RESPONSE_CODE", 6);
        result.b = intent.getStringExtra("DEBUG_MESSAGE");
        List<Purchase> purchases = new ArrayList<>();
        ArrayList<String> data = intent.getStringArrayListExtra("INAPP_PURCHASE_DATA_LIST");
        if (data != null) {
            for (String json : data) {
                try {
                    // Each purchase is built from its JSON alone, whereas the library pairs each
                    // one with its entry in INAPP_DATA_SIGNATURE_LIST.
                    purchases.add(new Purchase(json));
                } catch (JSONException e) {
                    Log.w("BillingBroadcastManager", "Got an exception trying to decode the purchase!", e);
                }
            }
        }
        listener.onPurchasesUpdated(result, purchases);
    }
}
