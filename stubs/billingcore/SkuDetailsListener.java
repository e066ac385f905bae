/*
 * Stand-in for the Play Billing library's SkuDetailsResponseListener (answer to a product query).
 */
package billingcore;

import java.util.List;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.c_2;

public interface SkuDetailsListener {
    void onSkuDetailsResult(c_2 result, List<SkuDetails> details);
}
