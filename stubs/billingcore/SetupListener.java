/*
 * Stand-in for the Play Billing library's BillingClientStateListener (setup answer).
 */
package billingcore;

import com.android.billingclient.api.c_2;

public interface SetupListener {
    void onBillingSetupFinished(c_2 result);
}
