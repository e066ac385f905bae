/*
 * Callback contract for IabManager's listener. BillingCallback calls onPurchaseDenied on the main
 * looper after a failed acknowledge.
 */
package app.billing2;

/**
 * What IabManager reports to the app: the billing setup failed, or the purchase is denied or
 * allowed.
 */
public interface PurchaseListener {
    void onSetupFailed(IabManager.ConnectionState state, int errorCode);

    void onPurchaseDenied();

    void onPurchaseAllowed();
}
