/*
 * Handles the product-details answer. On a zero code and a non-null list, it finds the entry whose
 * productId equals manager.sku and stores that SkuDetails and its price text on manager. When a
 * view was given, it also writes the price into that view's subscription button.
 */
package app.billing2;

import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.SkuDetails;
import com.jalvalio.bypd.R;

import java.util.List;

import app.core.AppContext;
import app.log.Logger2;
import billingcore.SkuDetailsListener;

/**
 * Answer of the product query: keeps the details of the app's product and its price, and shows
 * the price on the subscription button of the purchase popup when one was given.
 */
public final class SkuDetailsHandler implements SkuDetailsListener {
    public final IabManager manager;
    public final View view;

    public SkuDetailsHandler(IabManager manager, View view) {
        this.manager = manager;
        this.view = view;
    }

    @Override
    public final void onSkuDetailsResult(com.android.billingclient.api.c_2 result, List<SkuDetails> details) {
        // A non-zero code and a null list both end here. An empty list instead falls through to
        // the not-found warning below.
        if (result.a != 0 || details == null) {
            Logger2.warn("failed to query product details : %d", result.a);
            return;
        }
        for (SkuDetails item : details) {
            // Only the first matching entry is used, because the method returns right after
            // handling it.
            if (!item.b.optString("productId").equals(manager.sku)) continue;
            manager.skuDetails = item;
            // shown as the price on the subscription button
            manager.purchaseToken = item.b.optString("price");
            // view may be null, in which case only manager is updated.
            if (view != null) {
                Button subscription = view.findViewById(R.id.button_subscription);
                // The button text is the EC0166 string, then a space, then the price.
                subscription.setText(AppContext.getString("EC0166") + " " + manager.purchaseToken);
            }
            return;
        }
        Logger2.warn("no details for product %s", manager.sku);
    }
}
