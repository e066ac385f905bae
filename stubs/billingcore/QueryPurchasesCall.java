/*
 * Stand-in for the Play Billing library's purchases query: reads the store's purchases of the
 * type on the worker and posts them, with OK, to the client's handler.
 */
package billingcore;

import java.util.List;
import java.util.concurrent.Callable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

public final class QueryPurchasesCall implements Callable<Object> {
    private final a_2 client;
    private final String type;
    private final PurchasesResponseListener listener;

    public QueryPurchasesCall(a_2 client, String type, PurchasesResponseListener listener) {
        this.client = client;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final List<Purchase> purchases = BillingStore.purchases(type);
        // Always answers OK; the library's purchases query can instead answer with an error code
        // from the service.
        client.X().post(() -> listener.handlePurchases(d.a, purchases));
        return null;
    }
}
