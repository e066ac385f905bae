/*
 * Stand-in for the Play Billing library's PurchasesResponseListener (answer to a purchases query).
 */
package billingcore;

import java.util.List;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c_2;

public interface PurchasesResponseListener {
    void handlePurchases(c_2 result, List<Purchase> purchases);
}
