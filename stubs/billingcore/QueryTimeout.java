/*
 * Stand-in for the Play Billing library's purchases-query timeout: answers SERVICE_TIMEOUT with
 * no purchases.
 */
package billingcore;

import java.util.Collections;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

public final class QueryTimeout implements Runnable {
    private final a_2 client;
    private final PurchasesResponseListener listener;

    public QueryTimeout(int kind, a_2 client, PurchasesResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.g.report(u7.c_2.a0(24, 9, d.l));
        listener.handlePurchases(d.l, Collections.emptyList());
    }
}
