/*
 * Stand-in for the Play Billing library's ProxyBillingActivity, which runs the store's purchase
 * screen: it sends the BUY_INTENT the store handed out (which reports the purchase back to the
 * client's PURCHASES_UPDATED receiver) and finishes.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.util.Log;

public class ProxyBillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        if (buyIntent != null) {
            try {
                // Only sends the intent and waits for no result. The library's activity starts it
                // for a result and reports that result itself.
                buyIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.w("ProxyBillingActivity", "Got exception while trying to start a purchase flow.", e);
            }
        }
        finish();
    }
}
