/*
 * Decides whether the app may go on after a trial check, and starts the Google Play purchase
 * screen. onResult receives a stored trial time and writes it, along with the offline count, into
 * AppContext.config. It then either confirms the purchase state on MainActivity or posts an
 * expired-trial action to the main thread. run either posts a network-off action or builds billing
 * flow parameters from the one SkuDetails held by activity.billingController, running them through
 * the billing client's launch steps inline. A launch failure is reported to the client's logger
 * and posted as a result on the client's handler, while a successful launch only starts
 * ProxyBillingActivity.
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.billing2.IabManager;
import app.override.OverrideConfig;
import app.protocol.CheckTask;
import app.protocol.TrialCheckTask;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.jalvalio.bypd.MainActivity;
import com.google.android.gms.internal.play_billing.d4_2;
import com.google.android.gms.internal.play_billing.e3_2;
import com.google.android.gms.internal.play_billing.f4_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.core.AppContext;
import app.log.Logger2;
import org.json.JSONObject;
import time.TimeStamp;

/**
 * onResult and run are separate entry points; neither calls the other, and both read their state
 * from activity and AppContext.config.
 */
public final class PurchaseLauncher implements CheckTask.Listener, TrialCheckTask.TrialResultCallback {
    public final int mode; // 0: network is off, otherwise: network is on, launch the purchase flow
    /**
     * Supplies billingController, the purchase state holder and the main looper that both
     * callbacks post to.
     */
    public final MainActivity activity;
    
    public PurchaseLauncher(final MainActivity inactivity, final int inmode){
        mode = inmode;
        activity = inactivity;
    }
    
    /**
     * The trial time is in seconds since the epoch. The trial is marked as recorded, its offline
     * uses start again from the maximum, and the time is saved to TRIAL_PURCHASE_TIME and
     * config.trialPurchaseTime.
     */
    @Override
    public final void onResult(final long firebasePurchaseTime) {
        // The current time is taken before any config writes; its seconds are compared with the
        // stored trial time further down.
        final TimeStamp now = new TimeStamp(new Date());
        
        final long firebaseExpireTime = firebasePurchaseTime;
        AppContext.config.markTrialPurchased();
        final OverrideConfig config = AppContext.config;
        // The time goes both to preferences under TRIAL_PURCHASE_TIME and to the in-memory field,
        // so later reads of either source agree; apply() writes the preference asynchronously.
        config.preferences.edit().putLong("TRIAL_PURCHASE_TIME", firebaseExpireTime).apply();
        config.trialPurchaseTime = firebaseExpireTime;
        final OverrideConfig refreshedConfig = AppContext.config;
        refreshedConfig.setTrialOfflineValidCount(refreshedConfig.trialOfflineMaxCount);
        
        Logger2.debug("---------- Firestore Trial Value ----------");
        Logger2.debug("Purchase Trial Information, Account Name: %s",AppContext.config.trialAccount);
        Logger2.debug("Purchase Trial Information, Stored Time: %s",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(AppContext.config.trialPurchaseTime * 1000L)));
        Logger2.debug("Purchase Trial Information, Offline Auth Count: %d",AppContext.config.trialOfflineValidCount);
        
        // Check for purchase time
        final long currentTimeSec = now.seconds;
        // Purchase time should not be later than current time
        // Difference should not exceed the trial maximum time
        if (currentTimeSec >= firebaseExpireTime &&
                (currentTimeSec - firebaseExpireTime) <= AppContext.config.trialMaxSeconds) {
            Logger2.debug("---------- Trial inspired  ----------");
            // The state is set to CONFIRMED first, then proceedToMain, NSD registration and the
            // power receiver follow in that order on the calling thread; unlike the expired
            // branch, nothing here is posted to the main looper.
            activity.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
            activity.proceedToMain();
            activity.registerNsdService();
            activity.registerPowerReceiver(activity);
        }
        else {
            Logger2.debug("---------- Trial expired  ----------");
            // Action 3 is posted to the main looper, so it runs on the main thread whatever thread
            // delivered this result.
            new Handler(activity.getMainLooper()).post(new ActivityActionRunnable(activity, 3));
        }
    }
    
    /**
     * Mode 0 only posts ActivityActionRunnable 2 to the main thread. Any other mode builds launch
     * parameters from the single SkuDetails held by billingController and starts the flow through
     * billingClient. Every failure ends with a result posted to resultHandler. Success starts the
     * buy activity and posts nothing.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Logger2.debug("Purchase Trial, network is off");
                new Handler(activity.getMainLooper()).post(new ActivityActionRunnable(activity, 2));
                break;
            }
            default: {
                Logger2.debug("network is on");
                final IabManager controller = activity.billingController;
                final SkuDetails skuDetails = controller.skuDetails;
                // After the add, the list always holds exactly one entry, so hasDetails is true
                // even when controller.skuDetails is null. A null entry is caught by the
                // contains(null) check, which throws IllegalArgumentException out of run.
                final ArrayList<SkuDetails> skuList = new ArrayList<>();
                skuList.add(skuDetails);
                final boolean hasDetails = !skuList.isEmpty();
                if (!hasDetails) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                if (!hasDetails) {
                    throw new NullPointerException();
                }
                if (skuList.contains(null)) {
                    throw new IllegalArgumentException("SKU cannot be null.");
                }
                // The type and package checks run only when there is more than one SKU, so with
                // the single entry here they are skipped; entries of type play_pass_subs are
                // exempt from both checks.
                if (skuList.size() > 1) {
                    final SkuDetails firstDetails = skuList.get(0);
                    final String firstType = firstDetails.a();
                    final int typeCount = skuList.size();
                    for (int index = 0; index < typeCount; index++) {
                        final SkuDetails otherDetails = skuList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs")
                                && !firstType.equals(otherDetails.a())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    final String firstPackage = firstDetails.b.optString("packageName");
                    final int packageCount = skuList.size();
                    for (int index = 0; index < packageCount; index++) {
                        final SkuDetails otherDetails = skuList.get(index);
                        if (!firstType.equals("play_pass_subs") && !otherDetails.a().equals("play_pass_subs")
                                && !firstPackage.equals(otherDetails.b.optString("packageName"))) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }
                final com.android.billingclient.api.b_2 flowParams = new com.android.billingclient.api.b_2();
                // Flag a is true when the first SKU has a non-empty packageName, and it then
                // counts as an extra parameter in the hasExtraParams test further down.
                flowParams.a = hasDetails && !skuList.get(0).b.optString("packageName").isEmpty();
                flowParams.b = null;
                flowParams.c = null;
                // TextUtils.isEmpty(null) is true, so both flags evaluate to false here and the
                // exception below is not thrown.
                final boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
                final boolean hasExternalTransaction = !TextUtils.isEmpty(null);
                if (hasOldPurchase && hasExternalTransaction) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                // Every update field is null or 0, so later no proration, old-token or
                // external-transaction keys are added to the bundle.
                final com.android.billingclient.api.b_2.b_3 updateParams = new com.android.billingclient.api.b_2.b_3();
                updateParams.a = null;
                updateParams.c = 0;
                updateParams.d = 0;
                updateParams.b = null;
                flowParams.d = updateParams;
                flowParams.f = new ArrayList<>(skuList);
                flowParams.g = false;
                final d4_2 emptyIterator = f4_2.c;
                // Field e is taken from a shared constant of the play_billing package; whether it
                // is empty decides the productParams test and the API version chosen below.
                flowParams.e = com.google.android.gms.internal.play_billing.b_2.f;
                final com.android.billingclient.api.a_2 billingClient = controller.billingClient;
                final Activity hostActivity = controller.activity;
                // When W() returns false, nothing is launched and result d.k is reported with
                // reason 2 at the end of run.
                final boolean ready = billingClient.W();
                final Handler resultHandler = billingClient.d_3;
                // Each branch that ends without launching sets logger, result and logEntry; all
                // three are reported and posted together after the if chain.
                billingcore.ResultListener logger;
                com.android.billingclient.api.c_2 result;
                e3_2 logEntry;
                if (!ready) {
                    logger = billingClient.g;
                    result = com.android.billingclient.api.d.k;
                    logEntry = u7.c_2.a0(2, 2, result);
                } else {
                    final ArrayList<SkuDetails> selectedSkus = new ArrayList<>();
                    selectedSkus.addAll(flowParams.f);
                    final f4_2 productParams = flowParams.e;
                    final Iterator<SkuDetails> skuIterator = selectedSkus.iterator();
                    // Only the first SKU and the first product parameter are read here; details
                    // supplies the productId, the skuType and the package name for the whole
                    // launch.
                    final SkuDetails details = skuIterator.hasNext() ? skuIterator.next() : null;
                    final Iterator productIterator = productParams.iterator();
                    final com.android.billingclient.api.b_2.a_2 productParam = (com.android.billingclient.api.b_2.a_2) (productIterator.hasNext()
                            ? productIterator.next() : null);
                    // Cannot fire after the contains(null) check above, because the list holds the
                    // one non-null SKU.
                    if (details == null) {
                        throw new NullPointerException();
                    }
                    final JSONObject skuJson = details.b;
                    final String productId = skuJson.optString("productId");
                    final String skuType = details.a();
                    // A 'subs' SKU with flag j false is not launched; reason 9 and result d.m are
                    // reported instead.
                    if (skuType.equals("subs") && !billingClient.j) {
                        com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                "Current client doesn't support subscriptions.");
                        logger = billingClient.g;
                        result = com.android.billingclient.api.d.m;
                        logEntry = u7.c_2.a0(9, 2, result);
                    } else {
                        // A set account id, profile id or external transaction id, a non-zero
                        // mode, or flag a or g each counts as extra. Example: a first SKU with
                        // packageName set makes flowParams.a true, so a false flag l ends the
                        // launch with reason 18.
                        final boolean hasExtraParams = !(flowParams.b == null && flowParams.c == null
                                && flowParams.d.b == null && flowParams.d.c == 0 && flowParams.d.d == 0
                                && !flowParams.a && !flowParams.g);
                        if (hasExtraParams && !billingClient.l) {
                            com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                    "Current client doesn't support extra params for buy intent.");
                            logger = billingClient.g;
                            result = com.android.billingclient.api.d.g;
                            logEntry = u7.c_2.a0(18, 2, result);
                        } else if (selectedSkus.size() > 1 && !billingClient.q) {
                            com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                    "Current client doesn't support multi-item purchases.");
                            logger = billingClient.g;
                            result = com.android.billingclient.api.d.n;
                            logEntry = u7.c_2.a0(19, 2, result);
                        } else if (productParams.isEmpty() || billingClient.r) {
                            int failureReason;
                            // Labelled block: break launch leaves it with failureReason and result
                            // set for the log entry after it, while the response-error and success
                            // paths return from inside.
                            launch: {
                                Callable callable;
                                // Flag l selects callable p_2, which takes the full bundle;
                                // without it only productId and skuType go to callable q_2.
                                if (billingClient.l) {
                                    final boolean pendingPurchasesEnabled = billingClient.m;
                                    final boolean alternativeBillingEnabled = billingClient.t;
                                    final Bundle bundle = new Bundle();
                                    // The bundle carries the client's version string under
                                    // playBillingLibraryVersion; each optional key below is added
                                    // only when its value is set.
                                    bundle.putString("playBillingLibraryVersion", billingClient.c);
                                    final com.android.billingclient.api.b_2.b_3 subscriptionParams = flowParams.d;
                                    final int replacementMode = subscriptionParams.d;
                                    // A non-zero value in field d takes precedence over field c.
                                    // Both are 0 here, so no prorationMode key is written.
                                    if (replacementMode != 0) {
                                        bundle.putInt("prorationMode", replacementMode);
                                    } else {
                                        final int prorationMode = subscriptionParams.c;
                                        if (prorationMode != 0) {
                                            bundle.putInt("prorationMode", prorationMode);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(flowParams.b)) {
                                        bundle.putString("accountId", flowParams.b);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.c)) {
                                        bundle.putString("obfuscatedProfileId", flowParams.c);
                                    }
                                    if (flowParams.g) {
                                        bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace",
                                                new ArrayList<>(Arrays.asList(new String[]{null})));
                                    }
                                    if (!TextUtils.isEmpty(flowParams.d.a)) {
                                        bundle.putString("oldSkuPurchaseToken", flowParams.d.a);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null);
                                    }
                                    if (!TextUtils.isEmpty(flowParams.d.b)) {
                                        bundle.putString("originalExternalTransactionId", flowParams.d.b);
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null);
                                    }
                                    // Client flags m and t add their booleans only when true; a
                                    // missing key stands in for false rather than an explicit
                                    // false value.
                                    if (pendingPurchasesEnabled) {
                                        bundle.putBoolean("enablePendingPurchases", true);
                                    }
                                    if (alternativeBillingEnabled) {
                                        bundle.putBoolean("enableAlternativeBilling", true);
                                    }
                                    List productList;
                                    ArrayList<String> additionalSkus;
                                    ArrayList<String> additionalSkuTypes;
                                    if (!selectedSkus.isEmpty()) {
                                        final ArrayList<String> detailsTokens = new ArrayList<>();
                                        final ArrayList<String> offerIdTokens = new ArrayList<>();
                                        final ArrayList<String> offerIds = new ArrayList<>();
                                        final ArrayList<Integer> offerTypes = new ArrayList<>();
                                        final ArrayList<String> serializedDocIds = new ArrayList<>();
                                        boolean hasOfferIdToken = false;
                                        boolean hasOfferId = false;
                                        boolean hasOfferType = false;
                                        boolean hasSerializedDocId = false;
                                        // Each offer list gets one entry per SKU, empty or not, so
                                        // its indexes stay aligned with selectedSkus, and a list
                                        // goes into the bundle only if at least one entry is
                                        // non-empty. detailsTokens, by contrast, keeps only the
                                        // non-empty tokens.
                                        for (SkuDetails item : selectedSkus) {
                                            final boolean noDetailsToken = item.b.optString("skuDetailsToken").isEmpty();
                                            final JSONObject itemJson = item.b;
                                            if (!noDetailsToken) {
                                                detailsTokens.add(itemJson.optString("skuDetailsToken"));
                                            }
                                            String offerIdToken = itemJson.optString("offerIdToken");
                                            // Falls back from the camelCase key to the snake_case
                                            // key when the first one is empty.
                                            if (offerIdToken.isEmpty()) {
                                                offerIdToken = itemJson.optString("offer_id_token");
                                            }
                                            final String offerId = itemJson.optString("offer_id");
                                            final int offerType = itemJson.optInt("offer_type");
                                            final String serializedDocId = itemJson.optString("serializedDocid");
                                            offerIdTokens.add(offerIdToken);
                                            hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferId |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(Integer.valueOf(offerType));
                                            hasOfferType |= offerType != 0;
                                            hasSerializedDocId |= !TextUtils.isEmpty(serializedDocId);
                                            serializedDocIds.add(serializedDocId);
                                        }
                                        productList = productParams;
                                        if (!detailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }
                                        if (hasOfferIdToken) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }
                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (hasOfferType) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }
                                        if (hasSerializedDocId) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                        }
                                        // SKUs after the first are sent as additional entries, in
                                        // list order: with 3 SKUs, two ids and two types go into
                                        // the bundle.
                                        if (selectedSkus.size() > 1) {
                                            additionalSkus = new ArrayList<>(selectedSkus.size() - 1);
                                            additionalSkuTypes = new ArrayList<>(selectedSkus.size() - 1);
                                            for (int index = 1; index < selectedSkus.size(); index++) {
                                                additionalSkus.add(selectedSkus.get(index).b.optString("productId"));
                                                additionalSkuTypes.add(selectedSkus.get(index).a());
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    } else {
                                        productList = productParams;
                                        additionalSkus = new ArrayList<>(productList.size() - 1);
                                        additionalSkuTypes = new ArrayList<>(productList.size() - 1);
                                        final ArrayList<String> detailsTokens = new ArrayList<>();
                                        final ArrayList<String> offerIdTokens = new ArrayList<>();
                                        final ArrayList<String> serializedDocIds = new ArrayList<>();
                                        if (productList.size() > 0) {
                                            throw new NullPointerException();
                                        }
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        if (!detailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
                                        }
                                        if (!serializedDocIds.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                        }
                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus);
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }
                                    // If an offer-token list was added and flag o is false, the
                                    // launch stops with reason 21 and result d.o.
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.o) {
                                        logger = billingClient.g;
                                        result = com.android.billingclient.api.d.o;
                                        failureReason = 21;
                                        break launch;
                                    }
                                    boolean hasPackageName;
                                    // hasPackageName feeds the apiVersion choice below.
                                    if (!TextUtils.isEmpty(skuJson.optString("packageName"))) {
                                        bundle.putString("skuPackageName", skuJson.optString("packageName"));
                                        hasPackageName = true;
                                    } else {
                                        if (productParam != null) {
                                            throw new NullPointerException();
                                        }
                                        hasPackageName = false;
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null);
                                    }
                                    final Intent activityIntent = hostActivity.getIntent();
                                    // A missing intent is only logged. Otherwise the PROXY_PACKAGE
                                    // extra is copied along with that package's versionName, or
                                    // with the text 'package not found' when the package manager
                                    // cannot find the package.
                                    if (activityIntent == null) {
                                        com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                                "Activity's intent is null.");
                                    } else if (!TextUtils.isEmpty(activityIntent.getStringExtra("PROXY_PACKAGE"))) {
                                        final String proxyPackage = activityIntent.getStringExtra("PROXY_PACKAGE");
                                        bundle.putString("proxyPackage", proxyPackage);
                                        try {
                                            bundle.putString("proxyPackageVersion",
                                                    billingClient.f.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        } catch (PackageManager.NameNotFoundException notFound) {
                                            bundle.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // The first matching rule wins: flag r with a non-empty
                                    // product list gives 17, flag p with a package name gives 15,
                                    // flag m gives 9, and otherwise 6. Example: with r false, p
                                    // true and packageName set, the result is 15.
                                    final int apiVersion = billingClient.r && !productList.isEmpty() ? 17
                                            : billingClient.p && hasPackageName ? 15 : billingClient.m ? 9 : 6;
                                    callable = new l1.p_2(billingClient, apiVersion, productId, skuType, flowParams, bundle);
                                } else {
                                    callable = new l1.q_2(billingClient, productId, skuType);
                                }
                                // The callable is submitted with a 5000 ms limit and its result is
                                // awaited for at most 5000 ms. A timeout or cancellation gives
                                // reason 4 with result d.l, and any other exception gives reason 5
                                // with result d.k.
                                final Future future = billingClient.a0(callable, 5000L, null, resultHandler);
                                try {
                                    final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                    final int responseCode = com.google.android.gms.internal.play_billing.u_2.a("BillingClient",
                                            response);
                                    final String debugMessage = com.google.android.gms.internal.play_billing.u_2.c("BillingClient",
                                            response);
                                    // A non-zero code read from the response bundle is reported
                                    // with reason 3 and posted with its debug message unless the
                                    // thread was interrupted; in both cases run returns here.
                                    if (responseCode != 0) {
                                        com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                                "Unable to buy item, Error response code: " + responseCode);
                                        final com.android.billingclient.api.c_2 errorResult = new com.android.billingclient.api.c_2();
                                        errorResult.a = responseCode;
                                        errorResult.b = debugMessage;
                                        billingClient.g.report(u7.c_2.a0(3, 2, errorResult));
                                        // Thread.interrupted() also clears the interrupt flag, so
                                        // this check consumes a pending interrupt.
                                        if (Thread.interrupted()) {
                                            return;
                                        }
                                        resultHandler.post(new l1.t(0, billingClient, errorResult));
                                        return;
                                    }
                                    // On code 0, the BUY_INTENT PendingIntent from the response is
                                    // handed to ProxyBillingActivity, which is started from the
                                    // controller's activity.
                                    final Intent buyIntent = new Intent(hostActivity, ProxyBillingActivity.class);
                                    buyIntent.putExtra("BUY_INTENT",
                                            (PendingIntent) response.getParcelable("BUY_INTENT"));
                                    // startActivity is called on the current thread, and no result
                                    // is posted on this path.
                                    hostActivity.startActivity(buyIntent);
                                    final com.android.billingclient.api.c_2 okResult = com.android.billingclient.api.d.a;
                                    return;
                                } catch (TimeoutException | CancellationException timeoutError) {
                                    com.google.android.gms.internal.play_billing.u_2.f("BillingClient",
                                            "Time out while launching billing flow. Try to reconnect", timeoutError);
                                    logger = billingClient.g;
                                    result = com.android.billingclient.api.d.l;
                                    failureReason = 4;
                                } catch (Exception launchError) {
                                    com.google.android.gms.internal.play_billing.u_2.f("BillingClient",
                                            "Exception while launching billing flow. Try to reconnect", launchError);
                                    logger = billingClient.g;
                                    result = com.android.billingclient.api.d.k;
                                    failureReason = 5;
                                }
                            }
                            // Built only for paths that broke out of the launch block or caught an
                            // exception, pairing failureReason with the chosen result.
                            logEntry = u7.c_2.a0(failureReason, 2, result);
                        } else {
                            com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                    "Current client doesn't support purchases with ProductDetails.");
                            logger = billingClient.g;
                            result = com.android.billingclient.api.d.p;
                            logEntry = u7.c_2.a0(20, 2, result);
                        }
                    }
                }
                // Every non-launching path arrives here: the entry is reported first, then the
                // result is posted to resultHandler unless the thread was interrupted.
                logger.report(logEntry);
                if (!Thread.interrupted()) {
                    resultHandler.post(new l1.t(0, billingClient, result));
                }
                break;
            }
        }
    }
}
