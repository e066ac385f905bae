/*
 * Holds the in-app purchase state for one SKU and drives the billing client through three
 * operations: querying owned purchases, reacting to purchase updates and querying SKU details. The
 * state field gates queryPurchases, PurchaseEventHandler fills purchased and purchaseTime, and
 * listener receives the allow, deny and setup-failure calls. When an update reports an item
 * already owned, purchases are queried again. A RequestDispatcher then posts a SetupRunnable to
 * the main looper, which tells the listener whether the purchase is allowed. Callers must set
 * billingClient, sku, callback, listener and activity before these methods run.
 */
package app.billing2;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import billingcore.AcknowledgeCall;
import billingcore.AcknowledgeListener;
import billingcore.AcknowledgeRequest;
import billingcore.AcknowledgeTimeout;
import billingcore.PurchaseUpdateListener;
import billingcore.QueryPurchasesCall;
import billingcore.QueryTimeout;
import billingcore.ResultListener;
import billingcore.SkuDetailsCall;
import billingcore.SkuDetailsTimeout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalvalio.bypd.MainActivity;
import com.google.android.gms.internal.play_billing.d4_2;
import com.google.android.gms.internal.play_billing.f4_2;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger2;

import oauth.TokenRequest;

import org.json.JSONObject;

import u7.c_2;

public final class IabManager implements PurchaseUpdateListener {
    
    public enum ConnectionState {
        waiting,
        connected,
        fail,
        disconnected
    }
    
    public static interface IabListener {

        public void onComplete();
    }
    
    public SkuDetails skuDetails;
    public String sku;
    public AcknowledgeListener callback;
    
    public String purchaseToken;
    
    /**
     * Starts as waiting; BillingSetupListener sets it to connected or fail, and queryPurchases
     * does nothing unless it is connected.
     */
    public ConnectionState state;
    /**
     * Set true only when a purchase containing sku is found in a state that maps to 1.
     * PurchaseEventHandler resets it to false after each non-matching or pending item it passes.
     */
    public boolean purchased;
    /**
     * Copied from the purchase JSON's purchaseTime when a matching purchase is found; it stays 0
     * otherwise.
     */
    public long purchaseTime;
    public PurchaseListener listener;
    
    public com.android.billingclient.api.a_2 billingClient;
    
    public Activity activity;
    
    public IabManager() {
        this.state = IabManager.ConnectionState.waiting;
        this.purchased = false;
        this.purchaseTime = 0;
        if(TokenRequest.Builder.enabled) {
            new TokenRequest.Builder();
        }

        if (!TextUtils.isEmpty("https://accounts.google.com/o/oauth2/token")) {
            Uri uri = Uri.parse("https://accounts.google.com/o/oauth2/token");
            if (uri != null) {
                uri.getHost();
            }
        }
    }
    
    public final void queryPurchases(IabListener listener) {
        // When not connected the call only logs, and the listener's onComplete is never invoked.
        if (this.state == ConnectionState.connected) {
		    com.android.billingclient.api.a_2 client = billingClient;
            // The handler carries both this manager and the caller's listener, so every path below
            // that ends the query reports through it.
            PurchaseEventHandler handler = new PurchaseEventHandler(this, listener);
       
            ResultListener resultListener;
            com.android.billingclient.api.c_2 result;
            int code;
            if (client.W()) {
                if (!TextUtils.isEmpty("inapp")) {
                    // On a null return from a0, the result of Y() is reported with 25 and 9 and
                    // delivered to the handler at once. Otherwise the QueryPurchasesCall, with a
                    // 30000 ms timeout given to QueryTimeout, is left to reach the handler.
                    if (client.a0(new QueryPurchasesCall(client, "inapp", handler), 30000L, new QueryTimeout(0, client, handler), client.X()) == null) {
                        com.android.billingclient.api.c_2 fallback = client.Y();
                        client.g.report(c_2.a0(25, 9, fallback));
                        d4_2 unused = f4_2.c;
                        handler.handlePurchases(fallback, com.google.android.gms.internal.play_billing.b_2.f);
                    }
                    return;
                }

                com.google.android.gms.internal.play_billing.u_2.e("BillingClient", "Please provide a valid product type.");
                resultListener = client.g;
                result = com.android.billingclient.api.d.f;
                code = 50;
            } else {
                resultListener = client.g;
                result = com.android.billingclient.api.d.k;
                code = 2;
            }
            // Both error branches share this report and delivery, so the handler still runs and,
            // through it, the listener's onComplete.
            resultListener.report(c_2.a0(code, 9, result));
            d4_2 unused = f4_2.c;
            handler.handlePurchases(result, com.google.android.gms.internal.play_billing.b_2.f);

        } else {
            Logger2.info("billing server is not connected yet");
        }
    }
    
    public final void onPurchasesUpdated(com.android.billingclient.api.c_2 billingResult, List<Purchase> purchases) {
        Object[] objArr = new Object[1];
        objArr[0] = billingResult.a;
        Logger2.info("onPurchasesUpdated result : %s", objArr);
        // The purchase list is read only when the code is zero; any non-zero result never touches
        // it.
        if(billingResult.a != 0) {
            Logger2.warn(billingResult.b);
        }
        int code = billingResult.a;
        if(code != 0) {
            // item already owned: query the purchases again
            if(code == 7) {
               // The RequestDispatcher of type 0 is called once the query completes. It posts a
               // SetupRunnable that calls onPurchaseAllowed or onPurchaseDenied according to the
               // refreshed purchased flag.
               this.queryPurchases(new RequestDispatcher(0, this));
            } else {
                // Any other failure code is reported to the listener as a denial straight away.
                this.listener.onPurchaseDenied();
            }
        } else {
		    for(Object purchase : purchases) {
				JSONObject json = ((Purchase) purchase).c;
				 
				// obtain the state of purchase
				int state = json.optInt("purchaseState", 1) != 4 ? 1 : 2;
				// Example: a purchaseState of 4 maps to 2 and is only logged as not purchased. Any
				// other value, including a missing one that defaults to 1, maps to 1.
				if(state == 1) {
					// ack request to google play server if not yet
			        if(!json.optBoolean("acknowledged", true)) {
		                // The token is read from token, falling back to purchaseToken. When both
		                // keys are missing the result is empty, and the isEmpty branch below
		                // reports it with reason 26.
		                String token = json.optString("token", json.optString("purchaseToken"));
                        if (token == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }

                        AcknowledgeRequest request = new AcknowledgeRequest();
                        request.token = token;

						com.android.billingclient.api.a_2 client = this.billingClient;
						AcknowledgeListener callback = this.callback;

                        int reason;
             		    com.android.billingclient.api.c_2 result;   
				        // The checks run in order: W() false gives reason 2, an empty token gives
				        // 26, and m false gives 27. Only when all of them pass is an
				        // AcknowledgeCall scheduled through a0 with a 30000 ms timeout.
				        if (!client.W()) {
				            result = com.android.billingclient.api.d.k;
				            reason = 2;
				        } else if (TextUtils.isEmpty(request.token)) {
				            com.google.android.gms.internal.play_billing.u_2.e("BillingClient", "Please provide a valid purchase token.");
				            result = com.android.billingclient.api.d.h;
				            reason = 26;
                        } else if (client.m) {
						    if (client.a0(new AcknowledgeCall(client, request, callback), 30000L, new AcknowledgeTimeout(0, client, callback), client.X()) != null) {
                                // A non-null return from a0 skips the report below. The result is
                                // left to the scheduled AcknowledgeCall or AcknowledgeTimeout,
                                // both of which are given callback.
                                continue;
                            } else {
                                result = client.Y();
                                reason = 25;
                            }
						} else {
                            result = com.android.billingclient.api.d.b;
				            reason = 27;
                        }
				        // Every unscheduled outcome is reported with its reason and 3, then passed
				        // to callback synchronously inside this loop before the next purchase.
				        client.g.report(c_2.a0(reason, 3, result));
				        callback.onAcknowledgeResult(result);
			        }
				} else {
					Object[] objArr1 = new Object[2];
					objArr1[0] = ((Purchase) purchase).a();
					objArr1[1] = json.optInt("purchaseState", 1) != 4 ? 1 : 2;
					Logger2.warn("purchase items (%s) is not purchased yet. status : %s", objArr1);
                }
            }
		}
	}
    
    /**
     * The view is only passed through to SkuDetailsHandler.
     */
    public final void querySkuDetails(View view) {
		// Only the single sku is requested; the list is copied before it is handed to
		// SkuDetailsCall.
		ArrayList skus = new ArrayList();
        skus.add(sku);
        ArrayList skuList = new ArrayList(skus);

		com.android.billingclient.api.a_2 client = billingClient;
        SkuDetailsHandler iSkuDetailsResponseListener = new SkuDetailsHandler(this, view);

        String errorMessage;
        ResultListener resultListener;
        com.android.billingclient.api.c_2 result;
        int code;
        // Works like queryPurchases, but failures are reported with 8 and passed to
        // onSkuDetailsResult with null details. The handler must therefore accept a null list.
        if (!client.W()) {
            resultListener = client.g;
            result = com.android.billingclient.api.d.k;
            code = 2;
        } else {
            if (!TextUtils.isEmpty("inapp")) {
                if (client.a0(new SkuDetailsCall(client, "inapp", skuList, iSkuDetailsResponseListener), 30000L, new SkuDetailsTimeout(client, iSkuDetailsResponseListener), client.X()) == null) {
                    com.android.billingclient.api.c_2 fallback = client.Y();
                    client.g.report(c_2.a0(25, 8, fallback));
                    iSkuDetailsResponseListener.onSkuDetailsResult(fallback, null);
                }
                return;
            }

            errorMessage = "Please fix the input params. SKU type can't be empty.";
            com.google.android.gms.internal.play_billing.u_2.e("BillingClient", errorMessage);
            resultListener = client.g;
            result = com.android.billingclient.api.d.e;
            code = 49;
        }
        resultListener.report(c_2.a0(code, 8, result));
        iSkuDetailsResponseListener.onSkuDetailsResult(result, null);
    }
}
