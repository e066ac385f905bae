/*
 * Tests MainActivity's purchase gate: the purchase popup and its pages, a bought product, a trial
 * started through the account chooser, an expired trial, and the offline trial checks. Each test
 * prepares the device through MainScreen before launch. It then waits with Session.await on state
 * set from other threads by the billing client, the trial record lookup and the core. Trial
 * records sit in DocumentStore under "trials/" plus the account, and SntpStandIn answers time
 * queries while open. tearDown closes the screen, then clears DocumentStore.
 */
package com.jalvalio.bypd;

import static app.net.Session.await;
import static com.jalvalio.bypd.MainScreen.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.core.AppContext;
import app.override.OverrideConfig;
import billingcore.BillingStore;
import client.DocumentStore;
import com.jalvalio.bypd.MainActivity.ConfirmStates.ConfirmState;
import time.TimeStamp;

/** Purchase and trial: the popup, a purchase in the billing store, the trial record, the offline trial. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Serves both as the account the chooser returns and as the suffix of the trial record's key
     * in DocumentStore.
     */
    private static final String ACCOUNT = "user@example.com";

    private MainScreen screen;

    @After
    public void tearDown() throws Exception {
        if (screen != null) screen.close();
        DocumentStore.clear();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Looks views up in the purchase popup's content; the popup must exist, or the call throws a
     * NullPointerException.
     */
    private View popup(int id) {
        return screen.activity.purchasePopup.getContentView().findViewById(id);
    }

    /** Online with the billing service that offers the app's product, licensed, up to the purchase step. */
    private MainActivity untilPurchase() throws Exception {
        // The order matters. Device settings, the billing service and the product must all exist
        // before launch(), because creation reads them. The $4.99 price is what the subscribe
        // button later shows.
        MainScreen.setUpDevice();
        MainScreen.billingService();
        BillingStore.addProduct("{\"productId\":\"purchase\",\"type\":\"inapp\",\"price\":\"$4.99\"}");
        screen = MainScreen.launch();
        // Waits until the billing controller holds a purchase token. It then sets the licensed
        // state, with ADB confirmed, and plays the GL surface creation.
        await("product details", () -> screen.activity.billingController.purchaseToken != null);
        screen.licensed(true);
        screen.surfaceCreated();
        return screen.activity;
    }

    private MainActivity untilTheTrialPopup() throws Exception {
        MainActivity activity = untilPurchase();
        // Returns only once the popup both exists and is showing.
        await("purchase popup", () -> activity.purchasePopup != null && activity.purchasePopup.isShowing());
        return activity;
    }

    /** The trial button, and the account chooser's answer. */
    private void chooseTrialAccount(MainActivity activity) throws Exception {
        // Advances the main-looper clock 1600 ms first, so the click falls outside the debounce of
        // any earlier click.
        pass(1600);
        popup(R.id.button_trial).performClick();
        // The chooser starts asynchronously, so the test peeks until an activity-for-result start
        // appears, then takes it.
        await("account chooser", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser has to be started with this request code; the result below is delivered for
        // the same intent.
        assertEquals(33278, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
    }

    private static long nowSeconds() {
        // Epoch seconds, the unit of TRIAL_PURCHASE_TIME and config.trialPurchaseTime.
        return new Date().getTime() / 1000;
    }

    @Test
    public void unpaidOnlineShowsThePopupWithThePriceAndItsWebPopups() throws Exception {
        MainActivity activity = untilTheTrialPopup();
        assertEquals(ConfirmState.NEED_CONFIRM, activity.states.purchaseState);
        assertEquals("Free trial", text(popup(R.id.button_trial)));
        assertEquals("Subscribe $4.99", text(popup(R.id.button_subscription)));
        assertTrue(popup(R.id.button_trial).isClickable());

        // The terms link is found by its text and the subscription link by its id. Each click is
        // preceded by pass(1600), so neither is dropped as a repeat.
        ArrayList<View> terms = new ArrayList<>();
        activity.purchasePopup.getContentView().findViewsWithText(terms, "Terms of use", View.FIND_VIEWS_WITH_TEXT);
        for (View link : new View[]{terms.get(0), popup(R.id.ViewPurchaseText05)}) {
            pass(1600);
            link.performClick();
            View about = activity.aboutPopup.getContentView();
            String page = shadowOf((WebView) about.findViewById(R.id.aboutAdditional_webview)).getLastLoadedUrl();
            assertEquals(link == terms.get(0) ? "file:///android_asset/www/easycanvas_terms_of_use.html"
                    : "file:///android_asset/www/about_subscription_google.html", page);
            // uiCount is 2 while the about popup is open over the purchase popup, and falls back
            // to 1 once it closes.
            assertEquals(2, activity.states.uiCount);
            if (link == terms.get(0)) {
                // back dismisses the focusable popup; the next link shows its own page in it
                activity.aboutPopup.dismiss();
                continue;
            }
            // The second link's popup is closed through its Close button, and the test waits until
            // the activity has cleared its aboutPopup field.
            ArrayList<View> close = new ArrayList<>();
            about.findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
            close.get(0).performClick();
            await("about popup closed", () -> activity.aboutPopup == null);
        }
        assertEquals(1, activity.states.uiCount);
    }

    @Test
    public void aPurchaseInTheStoreConfirmsAndStartsTheCore() throws Exception {
        // The purchase goes into the store before launch, so the billing client finds it on its
        // first query.
        MainScreen.purchased();
        MainActivity activity = untilPurchase();
        await("core", AppContext::isCoreStarted);
        assertEquals(ConfirmState.CONFIRMED, activity.states.purchaseState);
        // The purchase is recorded in preferences, carrying purchaseTime 1234 from
        // MainScreen.purchased().
        assertTrue(MainScreen.prefs().getBoolean("IAB_PURCHASE", false));
        assertEquals(1234, MainScreen.prefs().getLong("IAB_PURCHASETIME", 0));
        ShadowNsdManager nsd = Shadow.extract(AppContext.serviceRegistrar.nsdManager);
        // The core registers its network service on port 51113, and connect() proves that
        // something listens there.
        assertEquals(51113, nsd.getRegisteredServiceInfo(AppContext.serviceRegistrar.registrationListener).getPort());
        MainScreen.connect(51113).close();
    }

    @Test
    public void theTrialButtonRecordsTheServerTimeAndStartsTheCore() throws Exception {
        MainActivity activity = untilTheTrialPopup();
        chooseTrialAccount(activity);
        await("core", AppContext::isCoreStarted);

        // The account's trial record now holds a server TimeStamp, and the preferences keep the
        // account, the stored status and an offline count of 100.
        assertTrue(DocumentStore.get("trials/" + ACCOUNT).get("timestamp") instanceof TimeStamp);
        assertEquals(ACCOUNT, MainScreen.prefs().getString("TRIAL_PURCHASE_ACCOUNT", null));
        assertTrue(MainScreen.prefs().getBoolean("TRIAL_PURCHASE_FIRESTORE_STATUS", false));
        assertEquals(100, MainScreen.prefs().getInt("TRIAL_PURCHASE_OFFLINE_VALID_COUNT", -1));
        assertEquals(ConfirmState.CONFIRMED, activity.states.purchaseState);
        // The popup field is cleared once the trial is confirmed, and port 51112 then listens.
        assertNull(activity.purchasePopup);
        MainScreen.connect(51112).close();
    }

    @Test
    public void anExpiredTrialRecordEndsOnThePopupWithTheTrialGreyed() throws Exception {
        endsOnThePopupWithTheTrialGreyed(true);
    }

    @Test
    public void okOnTheTrialEndedAlertAlsoGreysTheShownTrialButton() throws Exception {
        endsOnThePopupWithTheTrialGreyed(false);
    }

    /** An expired trial record, then the trial-ended alert's Purchase or OK button. */
    private void endsOnThePopupWithTheTrialGreyed(boolean purchase) throws Exception {
        // The timestamp lies four days back, 4 × 86400000 = 345600000 ms before now. The alert
        // awaited below shows that the app counts this as an ended trial.
        DocumentStore.put("trials/" + ACCOUNT, Collections.singletonMap("timestamp", new TimeStamp(new Date(new Date().getTime() - 4 * 86400000L))));
        MainActivity activity = untilTheTrialPopup();
        chooseTrialAccount(activity);
        // Waits for the alert titled "Free trial ended", then clicks its positive button
        // (Purchase) when purchase is true and its negative one (OK) otherwise. Both paths must
        // end on the same popup.
        await("trial ended alert", () -> activity.currentDialog != null && "Free trial ended".equals(text(activity.currentDialog.titleView)));
        (purchase ? activity.currentDialog.positiveButton : activity.currentDialog.negativeButton).performClick();
        await("popup", () -> activity.purchasePopup != null && activity.purchasePopup.isShowing());
        // Either way the trial button is greyed and not clickable, only the popup counts as shown
        // UI, and the core stays stopped.
        assertTrue(activity.trialExpired);
        assertFalse(popup(R.id.button_trial).isClickable());
        assertEquals(R.drawable.button_ripple_gray, shadowOf(popup(R.id.button_trial).getBackground()).getCreatedFromResId());
        assertEquals(1, activity.states.uiCount);
        assertFalse(AppContext.isCoreStarted());
    }

    @Test
    public void offlineTheTimeServerConfirmsTheTrialAndRenewsItsOfflineUses() throws Exception {
        // Clearing the active network info puts the app on its offline path before anything else
        // is set up.
        shadowOf((ConnectivityManager) MainScreen.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainScreen.setUpDevice();
        // the Play billing service is on the device, with nothing bought
        MainScreen.billingService();
        // The preferences describe a trial already stored for the account and begun an hour (3600
        // s) ago.
        MainScreen.prefs().edit().putBoolean("TRIAL_PURCHASE_FIRESTORE_STATUS", true).putString("TRIAL_PURCHASE_ACCOUNT", ACCOUNT)
                .putLong("TRIAL_PURCHASE_TIME", nowSeconds() - 3600).commit();
        try (SntpStandIn ntp = new SntpStandIn(new Date().getTime())) {
            screen = MainScreen.launch();
            screen.licensed(true);
            screen.surfaceCreated();
            await("core", AppContext::isCoreStarted);
        }
        // A confirmed offline trial renews its offline uses to 100.
        assertEquals(100, AppContext.config.trialOfflineValidCount);
        assertEquals(ConfirmState.CONFIRMED, screen.activity.states.purchaseState);
    }

    @Test
    public void trialStatusBounds() {
        // Assigned to the static AppContext.config, which is what getTrialStatus reads; each
        // assignment below changes one condition.
        OverrideConfig config = AppContext.config = new OverrideConfig(MainScreen.app());
        // Trace: the defaults give 4, and a true status without an account still gives 4. With the
        // account, start 1000 and maximum 600, time 1500 gives 3 while the offline count keeps its
        // default.
        assertEquals(4, MainActivity.getTrialStatus(1500));
        config.trialFirestoreStatus = true;
        assertEquals(4, MainActivity.getTrialStatus(1500));
        config.trialAccount = ACCOUNT;
        config.trialPurchaseTime = 1000;
        config.trialMaxSeconds = 600;
        assertEquals(3, MainActivity.getTrialStatus(1500));
        // With the offline count at 0, the window [1000, 1600] is inclusive: 1000 and 1600 = 1000
        // + 600 give 1, while 1601 (past the end) and 999 (before the start) give 2.
        config.trialOfflineValidCount = 0;
        assertEquals(1, MainActivity.getTrialStatus(1000));
        assertEquals(1, MainActivity.getTrialStatus(1600));
        assertEquals(2, MainActivity.getTrialStatus(1601));
        assertEquals(2, MainActivity.getTrialStatus(999));
    }

    @Test
    public void offlineTrialStatusesSpendAUseExpireOrAskTheTimeServer() throws Exception {
        // The activity is only launched; the calls below drive checkOfflineTrial directly against
        // a hand-set config.
        screen = MainScreen.launch();
        MainActivity activity = screen.activity;
        OverrideConfig config = AppContext.config;
        config.trialFirestoreStatus = true;
        config.trialAccount = ACCOUNT;
        config.trialPurchaseTime = nowSeconds() - 3600;
        // A count of 5 with a start an hour ago: one check spends a use, leaving 4, and confirms
        // the purchase state.
        config.setTrialOfflineValidCount(5);

        activity.checkOfflineTrial(activity);
        assertEquals(4, config.trialOfflineValidCount);
        assertEquals(ConfirmState.CONFIRMED, activity.states.purchaseState);

        // Moving the start 10 seconds beyond trialMaxSeconds makes the next check show the popup
        // with the trial greyed.
        config.trialPurchaseTime = nowSeconds() - config.trialMaxSeconds - 10;
        activity.checkOfflineTrial(activity);
        await("expired popup", () -> activity.purchasePopup != null);
        assertTrue(activity.trialExpired);
        assertFalse(popup(R.id.button_trial).isClickable());

        // the time server tells whether the trial still runs
        activity.trialExpired = false;
        config.trialPurchaseTime = nowSeconds() - 3600;
        config.setTrialOfflineValidCount(-1);
        try (SntpStandIn ntp = new SntpStandIn((config.trialPurchaseTime + config.trialMaxSeconds + 60) * 1000)) {
            activity.checkOfflineTrial(activity);
            await("expired by the network time", () -> activity.trialExpired);
        }
        activity.states.purchaseState = ConfirmState.CONFIRMED;
        activity.checkOfflineTrial(activity);
        await("no network time", () -> activity.states.purchaseState == ConfirmState.NEED_CONFIRM);
        assertEquals(-1, config.trialOfflineValidCount);
    }
}
