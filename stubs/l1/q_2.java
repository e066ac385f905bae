/*
 * Stand-in for the Play Billing library's plain buy-intent request: asks the store to launch the
 * purchase of the product and returns its answer.
 */
package l1;

import android.os.Bundle;

import java.util.concurrent.Callable;

import billingcore.BillingStore;

import com.android.billingclient.api.a_2;

public final class q_2 implements Callable<Bundle> {
    private final a_2 client;
    private final String productId;
    private final String skuType;

    public q_2(a_2 client, String productId, String skuType) {
        this.client = client;
        this.productId = productId;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() {
        return BillingStore.launch(client.f, productId, skuType);
    }
}
