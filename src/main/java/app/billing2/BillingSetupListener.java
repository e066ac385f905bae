/*
 * Receives the outcome of the billing connection attempt and moves the shared IabManager into the
 * connected or fail state. A zero code in field a starts a SKU details query. Any other code is
 * logged and passed, with the fail state, to the manager's listener.
 */
package app.billing2;

import billingcore.SetupListener;

import com.jalvalio.bypd.MainActivity;

import app.log.Logger2;

public final class BillingSetupListener implements SetupListener {
    public final IabManager manager;
    
    public BillingSetupListener(IabManager manager) {
        this.manager = manager;
    }
    
    public final void onBillingSetupFinished(com.android.billingclient.api.c_2 billingResult) {
        int code = billingResult.a;
        IabManager iabManager = manager;
        if (code == 0) {
            Logger2.info("success to start IABManager");
            iabManager.state = IabManager.ConnectionState.connected;
            // No view is available here, so null is passed on to the SKU details handler.
            iabManager.querySkuDetails(null);
            return;
        }
        
        Logger2.error("failed to startConnection IABManager");
        Logger2.error("billingResult code : %d", new Object[]{billingResult.a});
        iabManager.state = IabManager.ConnectionState.fail;
        iabManager.listener.onSetupFailed(iabManager.state, billingResult.a);
    }
}
