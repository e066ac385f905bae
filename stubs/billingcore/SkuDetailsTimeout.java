/*
 * Stand-in for the Play Billing library's product-query timeout: answers SERVICE_TIMEOUT.
 */
package billingcore;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

public final class SkuDetailsTimeout implements Runnable {
    private final a_2 client;
    private final SkuDetailsListener listener;

    public SkuDetailsTimeout(a_2 client, SkuDetailsListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.g.report(u7.c_2.a0(24, 8, d.l));
        listener.onSkuDetailsResult(d.l, null);
    }
}
