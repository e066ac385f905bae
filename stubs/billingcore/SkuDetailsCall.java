/*
 * Stand-in for the Play Billing library's product query: reads the store's products of the type
 * with the given ids on the worker and posts them, with OK, to the client's handler.
 */
package billingcore;

import java.util.List;
import java.util.concurrent.Callable;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

public final class SkuDetailsCall implements Callable<Object> {
    private final a_2 client;
    private final String type;
    private final List<String> skus;
    private final SkuDetailsListener listener;

    public SkuDetailsCall(a_2 client, String type, List<String> skus, SkuDetailsListener listener) {
        this.client = client;
        this.type = type;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final List<SkuDetails> details = BillingStore.products(type, skus);
        // Always answers OK; the library's product query can instead answer with an error code
        // from the service.
        client.X().post(() -> listener.onSkuDetailsResult(d.a, details));
        return null;
    }
}
