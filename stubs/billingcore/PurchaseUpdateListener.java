/*
 * Stand-in for the Play Billing library's PurchasesUpdatedListener.
 */
package billingcore;

import java.util.List;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(c_2 result, List<Purchase> purchases);
}
