/*
 * Drives MainActivity as a device would for Robolectric tests. Static helpers prepare what the
 * activity reads when it is created: the preference file, the ADB setting, override.json, a
 * billing service that resolves, and entries in the billing store. launch() then builds the
 * activity from the package's launch intent through setup(), and instance methods play the GL
 * surface creation and the licence result. All device preparation has to happen before launch().
 * close() undoes the activity, the sockets, the billing store and the last planted logging tree,
 * which it finds through the shared static planted field.
 */
package com.jalvalio.bypd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import app.core.AppContext;
import app.net.Session;
import billingcore.BillingStore;
import desktop.DesktopStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MainActivity run the way a device runs it, for the tests and the start command: launched from
 * the launcher intent, with the device's part that Robolectric lacks (the hidden GL view's surface
 * callback) played here.
 */
final class MainScreen {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        // get() returns the instance that setup() in launch() has already taken through create,
        // start and resume.
        this.activity = controller.get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; tests seed this file before launch and read it back
        // afterwards.
        return app().getSharedPreferences("com.jalvalio.bypd.preference", 0);
    }

    /** Writes override.json, which OverrideConfig reads when MainActivity is created. */
    static void override(String json) throws Exception {
        // Must be called before launch(), because the file is read at creation; each call
        // overwrites it in the app-specific external files directory.
        Files.write(new File(app().getExternalFilesDir(null), "override.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The Play billing service resolves, so the billing client connects (its store stays as the test fills it). */
    static void billingService() {
        // The component alone is not enough: an intent filter for the bind action is also
        // registered, so that a bind intent carrying that action resolves in the shadow package
        // manager.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // addServiceIfNotPresent keeps a second call within one test harmless.
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    /** A test's own purchase of the app's product in the billing store. */
    static void purchased() throws Exception {
        // The product id matches the product PurchaseTest adds, and purchaseTime 1234 is the value
        // the tests later find under IAB_PURCHASETIME.
        BillingStore.addPurchase("inapp", "{\"productIds\":[\"purchase\"],\"purchaseState\":0,\"purchaseTime\":1234,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}");
    }

    /** Everything but the licence and the purchase passes: ADB on, first tutorial done, no notice. */
    static void setUpDevice() {
        // Sets ADB_ENABLED to 1 in the global settings. The commit() on the next line writes
        // synchronously, so the tutorial flag is stored before launch() reads it.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        prefs().edit().putBoolean("FIRST_TUTORIAL_STATE", true).commit();
    }

    /** The desktop stand-in on a thread, over USB: it connects once the app listens, and ends after the seconds. */
    static Thread desktop(int seconds) {
        Thread desktop = new Thread(() -> {
            try {
                DesktopStandIn.main(new String[]{"--transport", "usb", "--seconds", String.valueOf(seconds)});
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "desktop");
        desktop.start();
        return desktop;
    }

    /** A desktop socket on an app port, once the app listens there. */
    static Socket connect(int port) throws Exception {
        // Retries only on ConnectException, every 20 ms for up to 300 tries, which is about six
        // seconds before the AssertionError. Any other IOException goes straight to the caller,
        // and the returned socket is the caller's to close.
        for (int step = 0; step < 300; step++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("the app does not listen on " + port);
    }

    /** The app's log lines from now on, through a planted logging tree. */
    static List<String> log() {
        // A copy-on-write list, because the tree may be called from the app's threads while the
        // test thread reads the list.
        List<String> lines = new CopyOnWriteArrayList<>();
        plant(new n8.a_2.c_2() {
            @Override
            public void log(int priority, String message) {
                lines.add(message);
            }
        });
        return lines;
    }

    /**
     * Set by plant() and read by close(); a later plant() replaces it, so close() removes only the
     * tree planted last.
     */
    private static n8.a_2.c_2 planted;

    /** Plants a logging tree until close(). */
    static void plant(n8.a_2.c_2 tree) {
        // Under a lock on n8.a_2.a, the tree is added there and n8.a_2.b is rebuilt as an array
        // snapshot of it, which keeps the two in step.
        synchronized (n8.a_2.a) {
            n8.a_2.a.add(planted = tree);
            n8.a_2.b = n8.a_2.a.toArray(new n8.a_2.c_2[0]);
        }
    }

    static MainScreen launch() {
        // Resolving the launch intent needs a launcher activity in the manifest. Starting with
        // that intent gives the activity the same action and categories as a start from the
        // launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return new MainScreen(Robolectric.buildActivity(MainActivity.class, launcher).setup());
    }

    /** The device creates the hidden GL view's surface; its renderer is called on a GL thread. */
    void surfaceCreated() throws InterruptedException {
        // The renderer view is taken to be the wrapper's first child; any other child there fails
        // the cast below.
        ViewGroup wrapper = activity.findViewById(R.id.hiddenElementWrapper);
        MainActivity.CoreRenderView view = (MainActivity.CoreRenderView) wrapper.getChildAt(0);
        // Passes null for both GL10 and EGLConfig. The call runs on its own thread named GLThread,
        // and join() returns only after onSurfaceCreated has finished.
        Thread glThread = new Thread(() -> view.onSurfaceCreated(null, null), "GLThread");
        glThread.start();
        glThread.join();
    }

    /** Behind the licence check: the state that LicenseCallback.allow(256) leaves. */
    void licensed(boolean adbEnabled) {
        // Sets the confirm states directly instead of running the licence check; with adbEnabled
        // false, the ADB state keeps whatever value the activity gave it.
        activity.states.lvlState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
        if (adbEnabled) activity.states.adbState = MainActivity.ConfirmStates.ConfirmState.CONFIRMED;
    }

    /** Lets time pass on the main looper's clock (for the debounced clicks and the timers). */
    static void pass(long millis) {
        // idleFor advances the shadow clock and runs, in time order, every main-looper task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The root view of every shown window: the activity, its dialogs and popups. */
    static List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Null roots and roots that are not shown are skipped, so dismissed dialogs and popups
            // whose windows linger do not count.
            if (root != null && root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** The view with this id in a shown window, or null. */
    static View find(int id) {
        // Roots are searched in the order the window manager lists them and the first hit wins, so
        // an id that appears twice resolves to the earlier window.
        for (View root : windows()) {
            View view = root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** The activity stops and is destroyed, which stops the core that it started. */
    void close() throws InterruptedException {
        // Skipped if a test already destroyed the activity; idle() then runs whatever the teardown
        // posted to the main looper before the sockets are stopped.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // a reconnect after a disconnect restarts the sockets without a core
        if (AppContext.connectionManager != null) Session.stopSockets(AppContext.connectionManager);
        // Empties the billing store so products and purchases do not carry into the next test.
        BillingStore.clear();
        synchronized (n8.a_2.a) {
            // Removes the tree that plant() recorded and rebuilds n8.a_2.b the same way plant()
            // does.
            n8.a_2.a.remove(planted);
            n8.a_2.b = n8.a_2.a.toArray(new n8.a_2.c_2[0]);
        }
    }
}
