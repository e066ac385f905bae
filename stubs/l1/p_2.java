/*
 * Stand-in for the Play Billing library's buy-intent request (with extra parameters): asks the
 * store to launch the purchase of the product and returns its answer (RESPONSE_CODE, and
 * BUY_INTENT when the purchase goes ahead).
 */
package l1;

import android.os.Bundle;

import java.util.concurrent.Callable;

import billingcore.BillingStore;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;

public final class p_2 implements Callable<Bundle> {
    private final a_2 client;
    private final String productId;
    private final String skuType;

    public p_2(a_2 client, int apiVersion, String productId, String skuType, b_2 params, Bundle extraParams) {
        this.client = client;
        this.productId = productId;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        // apiVersion, params and extraParams are ignored here, whereas the library sends them with
        // its buy-intent request.
        return BillingStore.launch(client.f, productId, skuType);
    }
}
