/*
 * Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener.
 */
package billingcore;

import com.android.billingclient.api.c_2;

public interface AcknowledgeListener {
    void onAcknowledgeResult(c_2 result);
}
