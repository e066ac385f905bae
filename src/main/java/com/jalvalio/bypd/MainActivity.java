/*
 * Runs the launcher screen. onCreate clears and rebuilds the static AppContext objects, starts the
 * billing client, then calls checkRequirements. checkRequirements works through a fixed chain of
 * gates kept in ConfirmStates: GL texture size, license, ADB setting, app update, notice, first
 * tutorial, and purchase or trial. Each gate starts its asynchronous work once, marks itself
 * CONFIRMING and returns, so the chain only advances when a callback or onActivityResult changes a
 * state and checkRequirements runs again. Once the gates are met, registerNsdService opens the
 * sockets and advertises the control port, and EventBus messages drive the connect timeout and the
 * hand-off to ScreenActivity. Dialogs, popups and child activities raise and lower a shared
 * uiCount that holds back the final step while anything is open.
 */
package com.jalvalio.bypd;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.billing.ActivityActionRunnable;
import app.billing.ActivityCodeRunnable;
import app.billing.ActivityDelayTask;
import app.billing.FaqOrMarketClickListener;
import app.billing.AlertConfirmListener;
import app.billing.BackgroundTask;
import app.billing.BillingStateTask;
import app.billing.ConnectRetryClickListener;
import app.billing.ConnectTimeoutTimer;
import app.billing.CoreStateReceiver;
import app.billing.CustomAlertDialog;
import app.billing.DialogActionClickListener;
import app.billing.FallbackListener;
import app.billing.FirestoreTaskRunnable;
import app.billing.FirestoreWriteTask;
import app.billing.LicenseErrorClickListener;
import app.billing.MainActivityRunnable;
import app.billing.PopupDismissRunnable;
import app.billing.PowerReceiver;
import app.billing.PromptCancelListener;
import app.billing.PromptConfirmListener;
import app.billing.PurchaseCheckCallback;
import app.billing.PurchaseLauncher;
import app.billing.RemovalRunnable;
import app.billing.ResultListener;
import app.billing.SettingsClickListener;
import app.billing.SimpleDialogListener;
import app.billing.StateRunnable;
import app.billing.StoreClickListener;
import app.billing.TaskRunnable;
import app.billing.TrialTimeCallback;
import app.billing2.ActionRunnable;
import app.billing2.BillingCallback;
import app.billing2.BillingSetupListener;
import app.billing2.IabManager;
import app.billing2.PurchaseListener;
import app.billing2.SetupRunnable;
import app.core.AppContext;
import app.core.AssetReader;
import app.data.DataCore;
import app.encode.CountingFpsMonitor;
import app.encode.NullFpsMonitor;
import app.logging.FileLogger;
import app.net.ConnectionManager;
import app.net.ServiceRegistrar;
import app.net.ServiceRegistrationListener;
import app.notice.NoticeTask;
import app.override.OverrideConfig;
import app.pending.ComponentHolder;
import app.pending.IntentLauncher;
import app.pending.UpdateModule;
import app.pending.Util;
import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.protocol.CheckTask;
import app.protocol.ConnectionState;
import app.protocol.FrameQueueCounter;
import app.protocol.NtpTimeTask;
import app.protocol.TrialCheckTask;

import com.jalvalio.bypd.jni.FFmpeg;
import com.jalvalio.bypd.tutorial.TutorialActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import d6.k_2;

import com.google.android.play.core.tasks.FailureListenerEntry;
import com.google.android.play.core.tasks.SuccessListenerEntry;
import com.google.android.play.core.tasks.TaskExecutors;

import licensing.Policy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import broadcast.BroadcastHelper;
import debug.EventTracer;

import permissionrequest.PermissionRequester;
import permissions.PermissionUtils;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Implements PermissionUtils.PermissionCallbacks through onPermissionGranted and
 * onPermissionDenied below; raw results are handed to PermissionUtils.handleResult from
 * onRequestPermissionsResult.
 */
public class MainActivity extends AppCompatActivity
        implements PermissionUtils.PermissionCallbacks {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. They
     * must differ from each other and from the 16061 code that method also handles, or a result
     * would be routed to the wrong branch.
     */
    private static final int REQUEST_OPEN_ADB_DEVICE_SETTINGS = 33274;
    private static final int REQUEST_FIRST_TUTORIAL = 33275;
    private static final int REQUEST_MAIN_ABOUT = 33276;
    private static final int REQUEST_UPDATE = 33277;
    private static final int REQUEST_MAIN_ACCOUNT = 33278;

    /**
     * Registered for the com.jalvalio.bypd.CORE_STATE broadcast in onCreate. onDestroy unregisters
     * it and sets the field to null, so the null check there keeps it from being unregistered
     * twice.
     */
    public CoreStateReceiver coreStateReceiver = new CoreStateReceiver();

    // view item
    public PopupWindow purchasePopup = null;
    /**
     * Shared by onClickAboutSubscriptionBtn and onClickPurchasePolicyBtn. Whichever runs first
     * creates it and raises uiCount once; later calls only swap its content view.
     */
    public PopupWindow aboutPopup = null;

    /**
     * Text of the last connection dialog, compared ignoring case by isDuplicateDialog together
     * with lastDialogTime to skip a repeat within 5000 ms.
     */
    public String lastDialogMessage = "";
    public long lastDialogTime = 0;

    /**
     * Elapsed-realtime stamp of the last accepted click. Every click handler shares it, so a click
     * on one button also blocks the others for 1500 ms.
     */
    public long lastClickTime = 0;

    /**
     * Set to 1 at the start of onPause, before super.onPause runs, and to 2 as the last step of
     * onResume.
     */
    public int lifecycleState;
    /**
     * Reset value that onCreate writes into AppContext.coreStartMode and AppContext.maxTextureSize
     * before they are given real values.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Built by the license gate in checkRequirements. onDestroy unbinds its service and quits its
     * handler looper before dropping it.
     */
    public licensing.LicenseChecker licenseChecker;
    public String publicKey;
    /**
     * Started when the control socket comes up without a completed connection.
     * cancelConnectTimeout cancels it and sets it to null, and a new timer is only made right
     * after that call, so at most one runs at a time.
     */
    public CountDownTimer connectTimer;
    public String versionName;
    /**
     * Log writer added to the n8.a_2.a list in onCreate and removed in onDestroy. onDestroy throws
     * when it is not in the list, so the add and the remove must stay paired.
     */
    public FileLogger logTree;
    // firestore
    public FirebaseFirestore firestore;

    /**
     * Gate states and the open-UI counter, read and written by checkRequirements, the dialog
     * helpers and the callbacks. A fresh instance is made in each onCreate, so every gate starts
     * at NEED_CONFIRM.
     */
    public ConfirmStates states;

    /**
     * Three separate dialog slots. connectionDialog belongs to showDialog and initErrorDialog to
     * the ADB gate. currentDialog serves every dialog opened through canShowDialog, which closes
     * the previous one first, so only one of those is open at a time.
     */
    public CustomAlertDialog connectionDialog;
    public CustomAlertDialog initErrorDialog;
    public CustomAlertDialog currentDialog;

    /**
     * Set by checkOfflineTrial when the stored trial window has passed; showPurchaseDialog then
     * greys out the trial button and makes it unclickable.
     */
    public boolean trialExpired = false;
    /**
     * Update component obtained by the update gate. When it is set, onResume attaches a success
     * listener to its task each time the activity comes back.
     */
    public IntentLauncher updateManager = null;
    /**
     * When true, the next onResume runs checkRequirements instead of restarting the sockets;
     * onResume clears it after making that choice.
     */
    public boolean skipReconnect = false;

    public IabListener iabListener;
    public IabManager billingController;

    public PowerReceiver powerReceiver;

    /**
     * The first back press arms this flag, and a second press while it is still TRUE calls
     * quitApp.
     */
    public Boolean backPressedOnce = Boolean.FALSE;

    /**
     * Classifies the stored trial at curSeconds. It returns 4 when trialFirestoreStatus is false
     * or no account is stored, and 3 when the offline count has dropped below zero. It returns 1
     * when curSeconds lies in [trialPurchaseTime, trialPurchaseTime + trialMaxSeconds] and 2
     * otherwise. For example, with purchase time 1000 and a 600 second limit, 1500 gives 1 and
     * 1700 gives 2. AppContext.config must already be set.
     */
    public static int getTrialStatus(long curSeconds) {

        OverrideConfig conf = AppContext.config;
        boolean trialCount = conf.trialFirestoreStatus;
        String trialAccount = conf.trialAccount;
        long trialPurchaseTime = conf.trialPurchaseTime;
        long trialMaxSeconds = conf.trialMaxSeconds;
        int offlineCount = conf.trialOfflineValidCount;
        int status;

        if( trialCount && ( trialAccount != null )) {

            if( offlineCount < 0 ) {

                status = 3;

            } else {

                // Checking curSeconds >= trialPurchaseTime first makes a clock set before the
                // purchase fail. The difference would otherwise be negative and so always within
                // the limit; a current time of 900 against 1000 therefore gives 2.
                if (( curSeconds >= trialPurchaseTime )
                        && ((curSeconds - trialPurchaseTime) <= trialMaxSeconds)) {

                    status = 1;

                } else {

                    status = 2;
                }
            }
        } else {

            status = 4;
        }
        return status;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the window and layout
        // are built with the fullscreen theme.
        setTheme(R.style.FullscreenTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created before the billing manager further down, which stores this listener as its own.
        iabListener = new IabListener(this);

        publicKey = "YOUR_LICENSE_PUBLIC_KEY";

        // Gets the object registered for k_2 through firebaseApp and keeps a single
        // FirebaseFirestore in its a map under "(default)". The synchronized block makes the
        // look-up and the put one step, so concurrent callers share one instance instead of each
        // storing their own.
        p5.d firebaseApp = p5.d.b();
        firebaseApp.a();
        k_2 firestoreMultiResource = (k_2) firebaseApp.d_3.a(k_2.class);
        checks.Preconditions.checkNotNull(firestoreMultiResource, "Firestore component is not present.");
        FirebaseFirestore instance;
        synchronized (firestoreMultiResource) {
            // reuse the default instance, create it only once
            instance = (FirebaseFirestore) firestoreMultiResource.a.get("(default)");
            if (instance == null) {
                instance = FirebaseFirestore.b(firestoreMultiResource.c, firestoreMultiResource.b, firestoreMultiResource.d, firestoreMultiResource.e);
                firestoreMultiResource.a.put("(default)", instance);
            }
        }
        firestore = instance;

        if (AppContext.isCoreStarted()) {
            n8.a_2.g("seems like system killed our app. start from begin");
        }

        // try reset old data
        AppContext.broadcaster = null;
        // AppContext fields are static and live as long as the process, so values from an earlier
        // activity instance may still be set. Each old object is stopped or released before its
        // reference is dropped, so sockets, FFmpeg state and monitors from a previous run are not
        // left beside the new ones.
        AppContext.wifiState = AppContext.usbState = ConnectionState.NONE;

        if (AppContext.dataCore != null) {
            AppContext.dataCore.release();
            AppContext.dataCore = null;
        }

        if (AppContext.connectionManager != null) {
            AppContext.connectionManager.stopSockets();
            AppContext.connectionManager = null;
        }

        if (AppContext.ffmpeg != null) {
            AppContext.ffmpeg.finale();
            AppContext.ffmpeg = null;
        }

        if (AppContext.usbMonitor != null) {
            AppContext.usbMonitor.reset();
            AppContext.usbMonitor = null;
        }

        if (AppContext.wifiMonitor != null) {
            AppContext.wifiMonitor.reset();
            AppContext.wifiMonitor = null;
        }

        AppContext.coreStartMode = DEFAULT_VALUE;
        AppContext.config = null;

        if (AppContext.frameQueueCounter != null) {
            AppContext.frameQueueCounter.stopTimer();
            AppContext.frameQueueCounter = null;
        }

        AppContext.hostName = null;
        AppContext.userId = null;
        AppContext.sessionId = null;

        if (AppContext.fpsMonitor != null) {
            AppContext.fpsMonitor.reset();
            AppContext.fpsMonitor = null;
        }

        AppContext.maxTextureSize = DEFAULT_VALUE;
        AppContext.assetReader = null;
        AppContext.appVersion = null;

        // runningCount must return to 0 because registerNsdService expects 0 before it increments,
        // and onDestroy expects 1 before it decrements.
        AppContext.runningCount.set(0);

        // Recreated only after every reset above. Everything below, including the encoder choice
        // and the version label, reads AppContext.config, so this line must stay ahead of
        // them.
        AppContext.config = new OverrideConfig(getApplication());

        // initialization log writer
        if (logTree == null) {
            // Runs once per activity instance: logTree is null on a new activity, and onDestroy
            // sets it back to null after removing the writer.
            FileLogger tree = new FileLogger(getApplication());
            logTree = tree;
            // A writer identical to n8.a_2.c is refused with an exception instead of being added.
            if (tree == n8.a_2.c) {
                throw new IllegalArgumentException("Cannot plant Timber into itself.");
            }
            ArrayList forest = n8.a_2.a;
            // The list change and the rebuild of the n8.a_2.b array copy happen under the list's
            // lock as one step, so the array always matches the list.
            synchronized (forest) {
                forest.add(tree);
                n8.a_2.b = (n8.a_2.c_2[]) forest.toArray(new n8.a_2.c_2[forest.size()]);
            }
        }

        // initialize ffmpeg.
        AppContext.ffmpeg = new FFmpeg();
        AppContext.coreStartMode = 2;

        // initialize connection manager
        AppContext.connectionManager = new ConnectionManager();

        // initialize data core
        AppContext.dataCore = new DataCore();

        // initialize broadcaster
        AppContext.broadcaster = BroadcastHelper.getInstance(this);

        // initialize nsd service registrar
        AppContext.serviceRegistrar = new ServiceRegistrar(this);

        AppContext.frameQueueCounter = new FrameQueueCounter();

        // The tracker on the application object is created at most once per process. The lock on
        // the application keeps two activity instances from both creating it.
        NTwomonApplication application = (NTwomonApplication) getApplication();
        synchronized (application) {
            if (application.tracker == null) {
                application.tracker = application.createTracker();
            }
        }

        AppContext.assetReader = new AssetReader(getAssets());
        AppContext.analytics = FirebaseAnalytics.getInstance(this);
        // showFpsView picks one of two monitor types. Both are stored in the same field, so later
        // code uses AppContext.fpsMonitor without checking the setting again.
        AppContext.fpsMonitor = AppContext.config.showFpsView ? new CountingFpsMonitor() : new NullFpsMonitor();

        n8.a_2.d("enter");

        // save app version
        n8.a_2.d("KEY INFORMATION========================================================>");

        // Starts at 1 and is only replaced on the billing failure paths below (37 to 41). It is
        // then reported with the setup result.
        int errorCode = 1;

        // If the package lookup fails, versionName stays null, and the version label built below
        // then reads "V null" followed by the level suffix.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;

            AppContext.appVersion = versionName;
            n8.a_2.d("App Version : %s", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            n8.a_2.c.j(e, "App Version : [GET VERSION FAILURE]");
        }

        n8.a_2.d("ProtocolVersion : %d", OverrideConfig.protocolVersion);

        /** H/W INFORMATION ============================================== */
        n8.a_2.d("H/W INFORMATION========================================================>");
        n8.a_2.d("MODEL: %s", android.os.Build.MODEL);
        n8.a_2.d("Manufacture: %s", android.os.Build.MANUFACTURER);
        n8.a_2.d("brand: %s", android.os.Build.BRAND);
        n8.a_2.d("SDK:  %s", android.os.Build.VERSION.SDK);
        n8.a_2.d("FINGERPRINT: %s", android.os.Build.FINGERPRINT);
        n8.a_2.d("Version Code: %s", android.os.Build.VERSION.RELEASE);

        n8.a_2.d("OVERRIDE VALUES=========================================================\n%s",
                AppContext.config.log.toString());

        n8.a_2.d("KEY INFORMATION<========================================================");

        // Registered through BroadcastHelper; onDestroy must unregister through the same helper.
        BroadcastHelper.getInstance(this).registerReceiver(coreStateReceiver,
                new IntentFilter("com.jalvalio.bypd.CORE_STATE"));

        // Labels are looked up by key through AppContext.getString, not from Android string
        // resources.
        TextView tv = findViewById(R.id.buttonTextTutorial);
        tv.setText(AppContext.getString("EC0120"));

        tv = findViewById(R.id.buttonTextInfo);
        tv.setText(AppContext.getString("EC0149"));

        tv = findViewById(R.id.connectionRequestText);
        tv.setText(AppContext.getString("EC0148"));


        TextView versionText = findViewById(R.id.versionTextView);
        String versionStr = "V ";
        String levelStr = "";
        // dpLevel chooses the suffix: 0 gives " D", 1 gives " R" and any other value " ?". With
        // versionName "1.2.3" and dpLevel 1 the label reads "V 1.2.3 R".
        switch(AppContext.config.dpLevel) {
            case 0:
                levelStr = " D";
                break;
            case 1:
                levelStr = " R";
                break;
            default:
                levelStr = " ?";
                break;
        }
        versionStr += versionName;
        versionStr += levelStr;
        versionText.setText(versionStr);

        states = new ConfirmStates();

        // purchase module init
        IabManager manager = new IabManager();
        // The manager is given this activity, the listener and the product id "purchase" before
        // the client is built. A null manager.activity turns into an IllegalArgumentException
        // before any connection is tried.
        billingController = manager;
        IabListener listener = iabListener;
        manager.activity = this;
        manager.listener = listener;
        manager.sku = "purchase";
        o1.e_2.a(this);
        Activity billingContext = manager.activity;
        if (billingContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        com.android.billingclient.api.a_2 client = new com.android.billingclient.api.a_2(billingContext, manager);
        manager.billingClient = client;
        BillingSetupListener setupListener = new BillingSetupListener(manager);

        // connect to the billing service
        setup: {
            // A client that already has a valid connection reports success at once. State 1 is
            // reported as already connecting and state 3 as closed. Any other state goes on to
            // bind the Play Store billing service.
            if (client.W()) {
                com.google.android.gms.internal.play_billing.u_2.d("BillingClient",
                        "Service connection is valid. No need to re-initialize.");
                client.g.c(u7.c_2.l0(6));
                setupListener.onBillingSetupFinished(com.android.billingclient.api.d.j);
            } else {
                billingcore.ResultListener billingLogger;
                com.android.billingclient.api.c_2 setupResult;
                if (client.b == 1) {
                    com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                            "Client is already in the process of connecting to billing service.");
                    billingLogger = client.g;
                    setupResult = com.android.billingclient.api.d.d;
                    errorCode = 37;
                } else if (client.b == 3) {
                    com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    billingLogger = client.g;
                    setupResult = com.android.billingclient.api.d.k;
                    errorCode = 38;
                } else {
                    // The client is marked as connecting (state 1) before binding, so a second
                    // setup call takes the already-connecting branch. Every failure path below
                    // sets it back to 0.
                    client.b = 1;
                    s7.b_2 receiverHolder = client.e;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                    l1.k_2 purchasesReceiver = (l1.k_2) receiverHolder.d;
                    Context receiverContext = (Context) receiverHolder.c;
                    // The purchases-updated receiver is registered only once, guarded by its c
                    // flag. From API 33 the registerReceiver overload with a flags argument is
                    // used.
                    if (!purchasesReceiver.c) {
                        s7.b_2 innerHolder = purchasesReceiver.d_3;
                        if (Build.VERSION.SDK_INT >= 33) {
                            receiverContext.registerReceiver((l1.k_2) innerHolder.d, filter, 2);
                        } else {
                            receiverContext.registerReceiver((l1.k_2) innerHolder.d, filter);
                        }
                        purchasesReceiver.c = true;
                    }
                    com.google.android.gms.internal.play_billing.u_2.d("BillingClient",
                            "Starting in-app billing setup.");
                    client.i = new l1.g_2(client, setupListener);
                    // Only a service resolved inside the com.android.vending package with a
                    // non-null name is accepted. The bind intent is copied, pinned to that exact
                    // component and tagged with the library version.
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List<ResolveInfo> list = client.f.getPackageManager().queryIntentServices(intent, 0);
                    // Failure codes by path: 39 when the bind is refused, 40 when the resolved
                    // service is outside the Play Store package or has no name, and 41 when no
                    // service resolves at all. A null serviceInfo leaves the code at 1.
                    if (list != null && !list.isEmpty()) {
                        ServiceInfo serviceInfo = list.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = serviceInfo.name;
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName componentName = new ComponentName(packageName, name);
                                Intent bindIntent = new Intent(intent);
                                bindIntent.setComponent(componentName);
                                bindIntent.putExtra("playBillingLibraryVersion", client.c);
                                // A successful bind leaves the labeled block at once, so nothing
                                // is reported here. The setup result then comes through client.i,
                                // which was built with setupListener.
                                if (client.f.bindService(bindIntent, client.i, 1)) {
                                    com.google.android.gms.internal.play_billing.u_2.d("BillingClient",
                                            "Service was bonded successfully.");
                                    break setup;
                                }
                                com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                        "Connection to Billing service is blocked.");
                                errorCode = 39;
                            } else {
                                com.google.android.gms.internal.play_billing.u_2.e("BillingClient",
                                        "The device doesn't have valid Play Store.");
                                errorCode = 40;
                            }
                        }
                    } else {
                        errorCode = 41;
                    }
                    client.b = 0;
                    com.google.android.gms.internal.play_billing.u_2.d("BillingClient",
                            "Billing service unavailable on device.");
                    billingLogger = client.g;
                    setupResult = com.android.billingclient.api.d.c;
                }
                // Runs for the already-connecting, closed and unavailable cases alike, reporting
                // errorCode with the chosen result before calling the listener directly on this
                // thread.
                billingLogger.report(u7.c_2.a0(errorCode, 6, setupResult));
                setupListener.onBillingSetupFinished(setupResult);
            }
        }
        // On the immediate-result paths (432 and 504) the setup listener has already run before
        // callback is assigned here.
        manager.callback = new BillingCallback(manager);

        // Starts the gate chain. On a fresh start this call only reaches the texture gate, which
        // adds a GL view and returns.
        checkRequirements(this);

        // When this activity is not the root of its task it finishes itself, but only after all
        // the AppContext setup and billing work above has already run.
        if (!isTaskRoot()) {

            finish();
        }
    }

    // hide navigation and status bars, keep sticky immersive mode
    public final void hideSystemUi() {

        // The new flags are ORed into the current visibility, so flags already set stay set.
        // Sticky immersive mode lets the bars appear briefly on a swipe and then hide again on
        // their own.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Receives billing outcomes from IabManager. Setup failures are handed to the main thread, and
     * an allowed purchase stores its state in preferences and moves on to proceedToMain.
     */
    public final class IabListener implements PurchaseListener {

        public final MainActivity mainActivity;

        public IabListener(MainActivity mainActivity) { this.mainActivity = mainActivity; }

        @Override
        public final void onSetupFailed(IabManager.ConnectionState connectStatus, int errorCode) {

            n8.a_2.c("IABManager init Failed, ConnectStatus : " + connectStatus + ", RedsponseCode : " + errorCode);
            Handler handle = new Handler(MainActivity.this.getMainLooper());
            // Posted to the main looper, so ActivityCodeRunnable runs on the UI thread with the
            // response code, whatever thread reported the failure.
            handle.post(new ActivityCodeRunnable(this, errorCode));
        }

        /**
         * No state is changed here, so the purchase gate keeps whatever value it had.
         */
        @Override // no purchasing
        public final void onPurchaseDenied() {
            EventTracer.check(Looper.myLooper() == Looper.getMainLooper());
            n8.a_2.c("dontPurchaseAllow handleFailureResult - google play pay failed!!");
        }

        @Override // allow purchasing
        public final void onPurchaseAllowed() {
            n8.a_2.d("purchaseAllow start");

            // The purchased flag and purchase time are copied from the billing manager under
            // IAB_PURCHASE and IAB_PURCHASETIME. apply writes them asynchronously, so they may not
            // be on disk yet when proceedToMain runs.
            boolean purchaseActive = billingController.purchased;
            AppContext.config.preferences.edit()
                    .putBoolean("IAB_PURCHASE",
                            purchaseActive)
                    .apply();

            long purchaseTime = billingController.purchaseTime;
            AppContext.config.preferences.edit()
                    .putLong("IAB_PURCHASETIME",
                            purchaseTime)
                    .apply();

            // The gate is confirmed before the hand-off is posted, so the runnable that
            // proceedToMain posts runs with the purchase gate already met.
            states.purchaseState = ConfirmStates.ConfirmState.CONFIRMED;
            proceedToMain();
        }
    }

    // permission callback
    @Override
    public final void onPermissionGranted(int requestCode, ArrayList<String> list) {

        // Only logged; granted permissions need no follow-up here.
        n8.a_2.a("onPermissionsGranted:" + requestCode + ":" + list.size());
    }

    @Override
    public final void onPermissionDenied(int requestCode, List<String> perms) {

        n8.a_2.d("onPermissionsDenied:" + requestCode + ":" + perms.size());

        // Check whether the user denied any permission without a rationale (NEVER ASK AGAIN).
        // If so, direct them to the app settings.
        PermissionRequester host = PermissionRequester.from(this);
        boolean hasDenied = false;

        for (String perm : perms) {

            if (!host.shouldShowRationale(perm)) {
                hasDenied = true;
                break;
            }
        }

        if (hasDenied) {

            // The settings screen is opened through AppSettingsDialogHolderActivity for a result,
            // with the dialog object itself passed as the "extra_app_settings" extra. The dialog's
            // host and request code decide where the result lands. A host that is neither an
            // Activity nor a Fragment starts nothing.
            AppSettingsDialog appSettingsDialog = new AppSettingsDialog.Builder(this).build();
            Intent intent = new Intent(appSettingsDialog.context, AppSettingsDialogHolderActivity.class);
            intent.putExtra("extra_app_settings", appSettingsDialog);
            Object host1 = appSettingsDialog.activityOrFragment;
            int requestCode1 = appSettingsDialog.requestCode;
            if (host1 instanceof Activity) {

                ((Activity) host1).startActivityForResult(intent, requestCode1);

            } else if (host1 instanceof androidx.fragment.app.Fragment) {

                ((androidx.fragment.app.Fragment) host1).startActivityForResult(intent, requestCode1);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        n8.a_2.a("onActivityResult reqCode : %d, resultCode %d", requestCode, resultCode);

        // For request 16061 the toast reports whether WRITE_EXTERNAL_STORAGE is granted now: key
        // S9904 if it is, S9905 if not.
        if (requestCode == 16061) {

            String toastTag = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ? "S9904" : "S9905";

            Toast.makeText(
                    this,
                    AppContext.getString(toastTag),
                    Toast.LENGTH_SHORT
            ).show();

        } else if (requestCode == REQUEST_OPEN_ADB_DEVICE_SETTINGS) {

            // The ADB setting is read again on return. If it is still off, the gate goes back to
            // NEED_CONFIRM, so the next checkRequirements shows the ADB dialog again instead of
            // waiting in CONFIRMING.
            boolean allow = Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
            states.adbState = allow ? ConfirmStates.ConfirmState.CONFIRMED : ConfirmStates.ConfirmState.NEED_CONFIRM;

        } else if (requestCode == REQUEST_FIRST_TUTORIAL) {

            // Only RESULT_OK stores completion. The manual replay from onClickTutorial uses the
            // same request code and lands here too.
            if (resultCode == RESULT_OK) {

                // The "result" extra is only logged. Storing FIRST_TUTORIAL_STATE as true makes
                // the tutorial gate skip the tutorial on every later start.
                String result = data.getStringExtra("result");
                n8.a_2.d(result);

                // Finish tutorial
                AppContext.config.preferences.edit()
                        .putBoolean("FIRST_TUTORIAL_STATE", true)
                        .apply();

                states.tutorialState = ConfirmStates.ConfirmState.CONFIRMED;
                // Lowers the count raised when the tutorial was started, whether the start came
                // from the gate or from onClickTutorial.
                states.updateUiCount(false);

                Handler mainReady = new Handler(getMainLooper());
                mainReady.post(new MainActivityRunnable(this, 0));

            } else {

                // Closed before its end (DialogClose): the count is lowered, and an unfinished
                // first run is offered again on the next check.
                if (states.tutorialState == ConfirmStates.ConfirmState.CONFIRMING) {
                    states.tutorialState = ConfirmStates.ConfirmState.NEED_CONFIRM;
                }
                states.updateUiCount(false);
            }

        } else if (requestCode == REQUEST_MAIN_ABOUT) {

            n8.a_2.d("Close About");

            // Lowers the count raised in onClickAbout before the about screen was opened.
            states.updateUiCount(false);
            Handler mainReady = new Handler(getMainLooper());
            mainReady.post(new ActivityActionRunnable(this, 1));

        } else if (requestCode == REQUEST_MAIN_ACCOUNT) {

            // Only RESULT_OK with data that carries KEY_ACCOUNT_NAME continues. Every other
            // outcome puts the purchase gate back to NEED_CONFIRM, so a later check asks again.
            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    Bundle extra = data.getExtras();
                    String accountName = extra.getString(AccountManager.KEY_ACCOUNT_NAME);

                    if (accountName != null) {

                        // Save data
                        OverrideConfig conf = AppContext.config;
                        // The account is written both to preferences and to the in-memory config,
                        // so getTrialStatus sees it at once without reloading.
                        conf.preferences.edit()
                                .putString("TRIAL_PURCHASE_ACCOUNT",
                                        accountName)
                                .apply();
                        conf.trialAccount = accountName;

                        n8.a_2.d("try addTrialToDatabase");

                        // The trial is checked against Firestore for the chosen account. The
                        // result, success and failure handlers are all set before execute, which
                        // receives this activity.
                        TrialCheckTask task = new TrialCheckTask(firestore);
                        task.resultCallback = new PurchaseLauncher(this, 2);
                        task.successAction = new FirestoreWriteTask(2, this);
                        task.failureAction = new BillingCallback(this);
                        task.execute(this);

                    } else {

                        states.purchaseState = ConfirmStates.ConfirmState.NEED_CONFIRM;
                        n8.a_2.c("Purchase Trial Get Account Null");
                    }

                } else {

                    states.purchaseState = ConfirmStates.ConfirmState.NEED_CONFIRM;
                    n8.a_2.c("Purchase Trial Get Account Data Empty");
                }

            } else {

                states.purchaseState = ConfirmStates.ConfirmState.NEED_CONFIRM;
                n8.a_2.c("Purchase Trial Get Account Failed, Result code: %s", resultCode);
            }

        } else if (requestCode == REQUEST_UPDATE) {

            // Every update outcome, whether cancelled, failed or other, marks the update gate
            // CONFIRMED, so a declined update never blocks start-up.
            if (resultCode == RESULT_CANCELED) {

                n8.a_2.d("User cancel update");
            } else if (resultCode == 1) {

                n8.a_2.c("Update flow failed! Result code: %s", resultCode);
            }

            states.updateState = ConfirmStates.ConfirmState.CONFIRMED;
            states.updateUiCount(false);

            Handler mainReady = new Handler(getMainLooper());
            mainReady.post(new MainActivityRunnable(this, 0));
        }
    }

    /**
     * Advances the first gate that is not CONFIRMED and returns, in the order texture, license,
     * ADB, update, notice, tutorial, purchase. The final uiCount test is reached only when all
     * seven are CONFIRMED. A gate at NEED_CONFIRM is switched to CONFIRMING before its work
     * starts, so repeated calls while the work runs only log. For example, with texture and
     * license confirmed and ADB off, a call shows the ADB dialog, and a second call while it is up
     * only logs "adb enabling now".
     */
    public final void checkRequirements(MainActivity mainActivity) {

        ConfirmStates.ConfirmState confirmed = ConfirmStates.ConfirmState.CONFIRMED;
        ConfirmStates.ConfirmState needConfirm = ConfirmStates.ConfirmState.NEED_CONFIRM;
        ConfirmStates.ConfirmState confirming = ConfirmStates.ConfirmState.CONFIRMING;

        boolean textureTested = states.textureState == confirmed;

        if (!textureTested) {

            if (states.textureState == needConfirm) {

                // enter only once
                states.textureState = confirming;

                // add dummy view just for test
                LinearLayout hiddenWrapper = findViewById(R.id.hiddenElementWrapper);
                // A GLSurfaceView only gets a surface, and so an onSurfaceCreated call, once it is
                // attached to the window, so it is inserted at index 0 of hiddenElementWrapper.
                // That callback confirms this gate.
                CoreRenderView dummyRenderView = new CoreRenderView(this);
                hiddenWrapper.addView(dummyRenderView, 0);

            } else {

                n8.a_2.d("texture size measuring now");
            }

            return;
        }

        boolean lvlTested = states.lvlState == confirmed;

        if (!lvlTested) {

            if (states.lvlState == needConfirm) {

                // enter only once
                states.lvlState = confirming;

                EventTracer.checkNotNull(AppContext.config);
                n8.a_2.a("enter");

                if (states.lvlState == confirmed) {

                    n8.a_2.d("license already confirmed");
                }

                // The checker is built with publicKey and a new Policy. The check itself runs
                // through CheckTask, and both of its callbacks wrap the same LicenseCallback.
                licenseChecker = new licensing.LicenseChecker(mainActivity, new Policy(), publicKey);

                LicenseCallback cb = new LicenseCallback(mainActivity);
                CheckTask taskLicense = new CheckTask();
                taskLicense.primaryCallback = new BackgroundTask(this, cb);
                taskLicense.secondaryCallback = new ResultListener(this, cb);
                taskLicense.execute(mainActivity);

            } else {

                n8.a_2.d("license verifying now");
            }

            return;
        }

        boolean adbEnabled = states.adbState == confirmed;

        if (!adbEnabled) {

            if (states.adbState == needConfirm) {

                // enter only once
                states.adbState = confirming;

                EventTracer.check(Looper.myLooper() == Looper.getMainLooper());
                n8.a_2.a("enter");

                // Any earlier ADB dialog is closed first so only one exists. Showing the new one
                // raises uiCount, which holds back the final check until it is lowered again.
                if (initErrorDialog != null) {
                    initErrorDialog.dismiss();
                    initErrorDialog = null;
                }

                initErrorDialog = new CustomAlertDialog(mainActivity, AppContext.getString("EC0096"),
                        AppContext.getString("EC0097"), AppContext.getString("EC0009"),
                        AppContext.getString("EC0003"), new FaqOrMarketClickListener(this, 0),
                        new SettingsClickListener(this, mainActivity));
                states.updateUiCount(true);
                initErrorDialog.show();

            } else {

                n8.a_2.d("adb enabling now");
            }
            return;
        }

        boolean updateChecked = states.updateState == confirmed;

        if (!updateChecked) {

            if (states.updateState == needConfirm) {

                // enter only once
                states.updateState = confirming;

                // check for an application update
                ComponentHolder updateComponent;
                // The update component is created once per process under a lock on Util.class. The
                // application context is preferred so the cached holder does not keep this
                // activity alive; the activity is used only when that context is null.
                synchronized (Util.class) {
                    if (Util.instance == null) {
                        Context applicationContext = mainActivity.getApplicationContext();
                        UpdateModule updateModule = new UpdateModule(applicationContext == null ? mainActivity : applicationContext);
                        Util.instance = new ComponentHolder(updateModule);
                    }
                    updateComponent = Util.instance;
                }
                // Success and failure listeners are both added with the main-thread executor, so
                // ResultListener and FallbackListener run on the UI thread.
                updateManager = (IntentLauncher) updateComponent.component.get();
                tasks.AsyncResult checkTask = updateManager.getTask();

                ResultListener successAction = new ResultListener(this, mainActivity);
                Executor executor = TaskExecutors.MAIN_THREAD;
                SuccessListenerEntry successHandler = new SuccessListenerEntry(executor, successAction);
                checkTask.b.c(successHandler);
                checkTask.b();

                FallbackListener failureAction = new FallbackListener(this);
                FailureListenerEntry failureHandler = new FailureListenerEntry(executor, failureAction);
                checkTask.b.c(failureHandler);
                checkTask.b();

            } else {

                n8.a_2.d("update checking now");
            }
            return;
        }

        boolean noticeTasked = states.noticeState == confirmed;

        if (!noticeTasked) {

            if (states.noticeState == needConfirm) {

                // enter only once
                states.noticeState = confirming;

                // Nothing in this class sets the notice gate to CONFIRMED, so after this call it
                // stays CONFIRMING until the task's own handling changes it.
                NoticeTask noticeTask = new NoticeTask();
                noticeTask.execute(mainActivity);
            } else {

                n8.a_2.d("notice checking now");
            }
            return;
        }

        boolean tutorialTested = states.tutorialState == confirmed;

        if (!tutorialTested) {

            if (states.tutorialState == needConfirm) {

                // enter only once
                states.tutorialState = confirming;

                // we'll show tutorial activity when first time running.
                boolean firstLoaded = AppContext.config.preferences.getBoolean("FIRST_TUTORIAL_STATE", false);

                // A stored true confirms the gate at once and posts MainActivityRunnable.
                // Otherwise the tutorial is started for REQUEST_FIRST_TUTORIAL with uiCount
                // raised, and onActivityResult settles the gate.
                if (firstLoaded) { // means already tutorial has finished. skip this.

                    n8.a_2.e("Already Tutorial Finished");

                    states.tutorialState = ConfirmStates.ConfirmState.CONFIRMED;
                    Handler mainReady = new Handler(mainActivity.getMainLooper());
                    mainReady.post(new MainActivityRunnable(mainActivity, 0));
                } else {

                    n8.a_2.d("Need First Tutorial");

                    states.updateUiCount(true);
                    Intent intent = new Intent(mainActivity, TutorialActivity.class);
                    startActivityForResult(intent, REQUEST_FIRST_TUTORIAL);
                }
            } else {

                n8.a_2.d("tutorial checking now");
            }
            return;
        }

        // NEED_CONFIRM becomes CONFIRMING and NEED_RESTORE becomes RESTORING before checkPurchase
        // runs. CONFIRMING and RESTORING only log, so a check already in flight is not started
        // twice.
        boolean purchaseChecked = states.isPurchaseConfirmed();

        if( !purchaseChecked ) {

            if( states.purchaseState == needConfirm) {

                states.purchaseState = ConfirmStates.ConfirmState.CONFIRMING;
                checkPurchase( mainActivity);

            } else if( states.purchaseState == ConfirmStates.ConfirmState.NEED_RESTORE) { // simple restore connection

                states.purchaseState = ConfirmStates.ConfirmState.RESTORING;
                checkPurchase( mainActivity);

            } else {

                n8.a_2.d("purchase checking now");
            }
            return;
        }

        // The last check. we need to be sure if no more dialogs show on screen. such as, alert or popup.
        if (states.uiCount != 0) {

            n8.a_2.d("UI Interacting now. counting : %d, Wait until finished", states.uiCount);
            return;
        }

        // Nothing more is started here; the sockets and the NSD registration come from
        // registerNsdService, which runs allRequirementsMet itself.
        n8.a_2.d("all requirement satisfied.");
    }

    /**
     * True when message equals the last shown text, ignoring case, and under 5000 ms have passed
     * since lastDialogTime. With lastDialogTime at 10000 ms, a repeat at 14000 ms is a duplicate
     * and one at 15000 ms is not. showDialog sets lastDialogMessage, but lastDialogTime only
     * changes through updateLastDialogTime.
     */
    public final boolean isDuplicateDialog(String message) {
        return lastDialogMessage.equalsIgnoreCase(message)
                && ((new Date().getTime() - lastDialogTime) < 5000);
    }

    public final void updateLastDialogTime() {

        lastDialogTime = new Date().getTime();
    }


    /***********************************************************************************
     * Click Action
     ***********************************************************************************/
    public void onClickAbout(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        // A rejected click returns without moving lastClickTime, so the 1500 ms window is always
        // counted from the last click that went through. For example, clicks at 2000 ms and 3200
        // ms: the second is dropped, and one at 3600 ms is accepted.
        lastClickTime = SystemClock.elapsedRealtime();

        n8.a_2.e("onClickAbout enter");

        // show popup
        states.updateUiCount(true);
        // uiCount was raised just before this start and is lowered in onActivityResult under
        // REQUEST_MAIN_ABOUT.
        Intent intent = new Intent(this, AboutActivity.class);
        startActivityForResult(intent, REQUEST_MAIN_ABOUT);

        n8.a_2.e("onClickAbout exit");
    }

    public void onClickTutorial(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        n8.a_2.e("onClickTutorial enter");

        // show popup
        states.updateUiCount(true);
        // Shares the first-run tutorial's request code, so a RESULT_OK here also stores
        // FIRST_TUTORIAL_STATE and confirms the tutorial gate.
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivityForResult(intent, REQUEST_FIRST_TUTORIAL);

        n8.a_2.e("onClickTutorial exit");
    }

    public void onClickPurchaseTrialBtn(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Account check
        CheckTask task = new CheckTask();
        // The trial and subscription buttons both run a CheckTask but with different callbacks.
        // Here FallbackListener comes first and PurchaseLauncher with 0 second; the subscription
        // path uses PurchaseLauncher with 1 and FirestoreWriteTask with 1.
        task.primaryCallback = new FallbackListener(this);
        task.secondaryCallback = new PurchaseLauncher(this, 0);

        task.execute(this);
    }

    public void onClickPurchaseSubscriptionBtn(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        CheckTask task = new CheckTask();
        task.primaryCallback = new PurchaseLauncher(this, 1);
        task.secondaryCallback = new FirestoreWriteTask(1, this);

        task.execute(this);
    }

    public void onClickAboutAdditionalCloseBtn(View view) {

        hideSystemUi();

        Handler mainRun = new Handler(getMainLooper());
        // Dismissal is posted rather than done inline, so it runs after the current click has been
        // handled.
        mainRun.post(new PopupDismissRunnable(this, 0));
    }

    public void onClickAboutSubscriptionBtn(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        hideSystemUi();

        LayoutInflater layoutInflater = getLayoutInflater();

        View aboutPopupView = layoutInflater.inflate(R.layout.view_about_additional, findViewById(R.id.aboutAdditionalView));

        TextView title = aboutPopupView.findViewById(R.id.aboutAdditional_title);
        title.setText(AppContext.getString("EC0173"));

        final WebView webView = aboutPopupView.findViewById(R.id.aboutAdditional_webview);
        // The page is loaded from the app's assets under www; the policy button uses the same
        // popup with a different title and page.
        webView.loadUrl("file:///android_asset/www/about_subscription_google.html");

        // uiCount is raised only when the shared popup is first created; reusing it does not raise
        // the count again.
        if(aboutPopup == null) {

            states.updateUiCount(true);
            aboutPopup = new PopupWindow(aboutPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {

            // A popup that back dismissed is shown again with this view.
            aboutPopup.setContentView(aboutPopupView);
        }

        // setFocusable is called before showAtLocation, so the popup takes focus, and with it the
        // back key, from the moment it appears.
        aboutPopup.setFocusable(true);
        aboutPopup.showAtLocation(aboutPopupView, Gravity.CENTER, 0, 0);
    }

    public void onClickPurchasePolicyBtn(View view) {

        // to prevent multiple click
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        hideSystemUi();

        LayoutInflater layoutInflater = getLayoutInflater();

        View aboutPopupView = layoutInflater.inflate(R.layout.view_about_additional, findViewById(R.id.aboutAdditionalView));

        TextView title = aboutPopupView.findViewById(R.id.aboutAdditional_title);
        title.setText(AppContext.getString("EC0176"));

        final WebView webView = aboutPopupView.findViewById(R.id.aboutAdditional_webview);
        webView.loadUrl("file:///android_asset/www/easycanvas_terms_of_use.html");

        if(aboutPopup == null) {

            states.updateUiCount(true);
            aboutPopup = new PopupWindow(aboutPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {

            // A popup that back dismissed is shown again with this view.
            aboutPopup.setContentView(aboutPopupView);
        }

        aboutPopup.setFocusable(true);
        aboutPopup.showAtLocation(aboutPopupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the purchase popup unless the purchase gate is already CONFIRMED, in which case it
     * goes straight to proceedToMain. When the billing manager has no purchaseToken, sku details
     * are queried into the popup's content view and the simple dialog is opened over it.
     */
    public final void showPurchaseDialog( ) {

        hideSystemUi();

        if (states.isPurchaseConfirmed()) {

            proceedToMain();
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();

        View purchasePopupView = layoutInflater.inflate(R.layout.view_purchase, (ViewGroup) findViewById(R.id.purchasePopupView));

        String sku = billingController.purchaseToken;
        boolean confirm = sku != null;
        String text;

        TextView title = (TextView) purchasePopupView.findViewById(R.id.ViewPurchaseText01);
        text = AppContext.getString("EC0163");
        title.setText(text);

        title = (TextView) purchasePopupView.findViewById(R.id.ViewPurchaseText02);
        text = AppContext.getString("EC0164");
        title.setText(text);

        title = (TextView) purchasePopupView.findViewById(R.id.ViewPurchaseText03);
        text = AppContext.getString("EC0204");
        title.setText(text);

        Button trial = (Button) purchasePopupView.findViewById(R.id.button_trial);
        text = AppContext.getString("EC0165");
        trial.setText(text);

        Button subscription = (Button) purchasePopupView.findViewById(R.id.button_subscription);
        // With EC0166 text "Subscribe" and token "abc" the label reads "Subscribe abc"; with no
        // token it is just "Subscribe".
        text = AppContext.getString("EC0166") + (sku != null ? " " + sku : "");
        subscription.setText(text);

        title = (TextView) purchasePopupView.findViewById(R.id.ViewPurchaseText05);
        text = AppContext.getString("EC0167");
        title.setText(text);

        // if trial was expired. disable
        if( trialExpired ) {

            // An expired trial leaves the trial button visible but unclickable, with a gray ripple
            // background.
            trial = (Button) purchasePopupView.findViewById(R.id.button_trial);
            trial.setClickable( false );
            trial = (Button) purchasePopupView.findViewById(R.id.button_trial);
            trial.setBackgroundResource(R.drawable.button_ripple_gray);
        }

        TextView link = purchasePopupView.findViewById(R.id.ViewPurchaseText05);
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // uiCount is raised only when the popup is first created; later calls dismiss and refill
        // the same popup.
        if (purchasePopup == null) {

            states.updateUiCount(true);
            purchasePopup = new PopupWindow(purchasePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {

            // A showing popup keeps its content, so it is closed to take the new view.
            purchasePopup.dismiss();
            purchasePopup.setContentView(purchasePopupView);
        }

        purchasePopup.showAtLocation(purchasePopupView, Gravity.CENTER, 0, 0);
        purchasePopup.setFocusable(true);

        if(confirm == false) {

            View view = purchasePopup.getContentView();

            billingController.querySkuDetails( view);
            showSimpleDialog(this);
        }
    }

    /**
     * Cancels the timeout and hides the spinner, then sends the same local "DialogClose" broadcast
     * used when a connection completes, then finishes. The remaining teardown happens in
     * onDestroy.
     */
    public final void quitApp() {

        cancelConnectTimeout();
        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(new Intent("DialogClose"));
        finish();
    }

    /**
     * Gate used by every currentDialog helper and expected on the main thread. It returns false
     * while the activity is finishing. Otherwise it closes the previous currentDialog, lowering
     * uiCount only if that dialog is still showing.
     */
    public final boolean canShowDialog() {

        EventTracer.check((Looper.myLooper() == Looper.getMainLooper()));

        if( isFinishing()) { // just in case

            n8.a_2.c("app is finishing state, don't show popup dialog");
            return false;
        }

        if (currentDialog != null) {
            if (currentDialog.isShowing()) states.updateUiCount(false);
            currentDialog.dismiss();
            currentDialog = null;
        }

        return true;
    }

    // 결제 진행
    public final void checkPurchase(MainActivity mainActivity) {

        // The caller has already moved purchaseState to CONFIRMING or RESTORING. Both callbacks
        // receive this activity and mode 0.
        CheckTask task = new CheckTask();
        task.primaryCallback = new BillingStateTask(0, this, mainActivity);
        task.secondaryCallback = new PurchaseCheckCallback(this, mainActivity, 0);

        task.execute(mainActivity);
    }


    /**
     * Decides the purchase gate from the trial data in config, using getTrialStatus at the current
     * time. Status 1 spends one offline use, confirms the gate and starts the NSD service and
     * power receiver. Status 4 returns the gate to NEED_CONFIRM, and 2 also sets trialExpired.
     * Status 3 checks the time online through NtpTimeTask. For example, with an offline count of 0
     * a valid window gives 1 and stores -1, so the next call gets 3 and goes online.
     */
    public final void checkOfflineTrial(final MainActivity mainActivity) {

        // check trial time
        long curSeconds = new time.TimeStamp(new Date()).seconds;
        int trialItem = getTrialStatus( curSeconds );

        n8.a_2.d("---------- Firestore Trial Value ----------");
        n8.a_2.d("Purchase Trial Information, Account Name: %s", AppContext.config.trialAccount);
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // trialPurchaseTime is in seconds, so it is multiplied by 1000 into the milliseconds that
        // Date expects.
        n8.a_2.d("Purchase Trial Information, Stored Time: %s", simpleDate.format(new Date(AppContext.config.trialPurchaseTime * 1000L)));
        n8.a_2.d("Purchase Trial Information, Offline Auth Count: %d", AppContext.config.trialOfflineValidCount);

        if( trialItem == 1) {

            n8.a_2.d("Offline Trial Auth successful");

            OverrideConfig conf = AppContext.config;

            conf.setTrialOfflineValidCount(conf.trialOfflineValidCount - 1);
            states.purchaseState = ConfirmStates.ConfirmState.CONFIRMED;
            // registerNsdService returns at once unless allRequirementsMet holds, and that test
            // now includes the purchase gate set just above.
            registerNsdService();
            registerPowerReceiver(mainActivity);

        } else if (trialItem == 4) {

            n8.a_2.d("Offline Trial Not Exist");

            states.purchaseState = ConfirmStates.ConfirmState.NEED_CONFIRM;
            if( states.isPurchaseConfirmed()) return;
            Handler mainReady = new Handler(mainActivity.getMainLooper());
            mainReady.post(new StateRunnable(this, 0));

        } else if (trialItem == 2) {

            n8.a_2.d("Offline Trial time expired");

            states.purchaseState = ConfirmStates.ConfirmState.NEED_CONFIRM;
            trialExpired = true;
            if( states.isPurchaseConfirmed()) return;
            Handler mainReady = new Handler(mainActivity.getMainLooper());
            mainReady.post(new PopupDismissRunnable(this, 1));

        } else {

            n8.a_2.d("Offline Trial count expired");

            NtpTimeTask task = new NtpTimeTask();
            task.primaryCallback = new TrialTimeCallback(this, simpleDate, mainActivity);
            task.fallbackCallback = new FallbackListener(this);
            task.execute(mainActivity);
        }
    }

    /**
     * Hides the bars and posts StateRunnable with 2 instead of running it inline, so callers such
     * as billing callbacks return first.
     */
    public final void proceedToMain( ) {

        hideSystemUi();

        Handler mainReady = new Handler(getMainLooper());
        mainReady.post(new StateRunnable(this, 2));
    }

    /**
     * Registers one PowerReceiver for power connect and disconnect on the given activity. The null
     * check stops a second registration, and onDestroy unregisters it.
     */
    public final void registerPowerReceiver( Activity activity) {

        if( powerReceiver == null ) {

            powerReceiver = new PowerReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction( Intent.ACTION_POWER_DISCONNECTED );
            filter.addAction( Intent.ACTION_POWER_CONNECTED );
            activity.registerReceiver(powerReceiver, filter);
        }
    }

    /**
     * Opens the EC0101 dialog in the currentDialog slot, raising uiCount only after canShowDialog
     * allows it. One button gets DialogActionClickListener with 1, the other AlertConfirmListener.
     */
    public final void showAlertDialog(final MainActivity mainActivity) {

        if (!canShowDialog()) return;

        states.updateUiCount(true);

        String title = AppContext.getString("EC0101");
        String message = AppContext.getString("EC0102");
        String posBtn = AppContext.getString("EC0014");
        String negBtn = AppContext.getString("EC0003");

        currentDialog = new CustomAlertDialog(this, title, message, posBtn, negBtn,
                                                new DialogActionClickListener(this, 1),
                                                new AlertConfirmListener(this, mainActivity));
        currentDialog.show();
    }

    /**
     * Same pattern as showAlertDialog, with the EC0109 texts and the prompt cancel and confirm
     * listeners.
     */
    public final void showPromptDialog(final MainActivity mainActivity) {

        if (!canShowDialog()) return;

        states.updateUiCount(true);

        String title = AppContext.getString("EC0109");
        String message = AppContext.getString("EC0110");

        String posBtn = AppContext.getString("EC0066");
        String negBtn = AppContext.getString("EC0105");

        currentDialog = new CustomAlertDialog(this, title, message, posBtn, negBtn,
                                                new PromptCancelListener(this),
                                                new PromptConfirmListener(this, mainActivity));
        currentDialog.show();
    }

    /**
     * Built on the caller's context, not necessarily this activity, yet tracked in this activity's
     * currentDialog slot. It has an empty message and a single button.
     */
    public final void showSimpleDialog(final Context context) {

        if (!canShowDialog()) return;

        states.updateUiCount(true);

        String title = AppContext.getString("EC0114");
        String message = "";

        String posBtn = AppContext.getString("EC0115");

        currentDialog = new CustomAlertDialog(context, title, message, posBtn, new SimpleDialogListener(this, context, 1));
        currentDialog.show();
        currentDialog.titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
    }

    // 어플예외알림오류 로직
    public final void showLicenseError(int errorCode) {

        if (!canShowDialog()) return;

        String errorCodeKey;

        // Maps errorCode to a message key: -1 and -3 to EC0188, -2 to EC0189, 2 and 3 to EC0190,
        // and any other value, 0 included, to EC0191. For example, -3 shows EC0188.
        switch (errorCode) {

            case -3:
            case -1:
                errorCodeKey = "EC0188";
                break;
            case -2:
                errorCodeKey = "EC0189";
                break;
            case 2:
            case 3:
                errorCodeKey = "EC0190";
                break;
            default:
                errorCodeKey = "EC0191";
                break;
        }

        String promptMessage = AppContext.getString(errorCodeKey);

        states.updateUiCount(true);

        String title = AppContext.getString("EC0096");
        String message = promptMessage;
        String posBtn = AppContext.getString("EC0003");

        currentDialog = new CustomAlertDialog(this, title, message, posBtn, new LicenseErrorClickListener(this));
        currentDialog.show();
    }

    /**
     * Shows the connection dialog. The previous connectionDialog is always closed first, lowering
     * uiCount if it was showing. A repeat of the last text within 5000 ms shows nothing, and when
     * every gate is met it starts the sockets instead. Otherwise a two-button dialog is built when
     * negBtn is given, or a one-button dialog with StoreClickListener when it is null.
     */
    public final void showDialog(String title, String message, String posBtn, String negBtn) {

        // dismiss previous dialog.
        if (connectionDialog != null) {

            if (connectionDialog.isShowing()) states.updateUiCount(false);
            connectionDialog.dismiss();
            connectionDialog = null;
        }

        // if same message, ignore popup.
        if (isDuplicateDialog(message)) {

            // if dialog shown, stop core
            if (states.allRequirementsMet() == false) {
                return;
            }

            try {

                AppContext.connectionManager.startSockets();
                n8.a_2.e("connection manager started");

            } catch (IOException e) {

                n8.a_2.b(e, "failed to start connection manager");
            }

            return;
        }

        lastDialogMessage = message;

        n8.a_2.a("enter");

        if (negBtn != null) {

            connectionDialog = new CustomAlertDialog(this, title, message, posBtn, negBtn,
                    new DialogActionClickListener(this, 0),
                    new ConnectRetryClickListener(this));
        } else {

            connectionDialog = new CustomAlertDialog(this, title, message, posBtn, new StoreClickListener(0, this));
        }

        // Dialogs must be shown on the UI thread. From any other thread the show is handed to
        // ActivityActionRunnable, and this method does not raise uiCount on that path.
        if( Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread( new ActivityActionRunnable(this, 0));
        } else {

            states.updateUiCount(true);
            connectionDialog.show();
        }
    }

    /**
     * Used by onPause, quitApp, onDestroy and the socket events. The progress bar is hidden
     * whether or not a timer existed.
     */
    public final void cancelConnectTimeout() {

        // cancel timer
        if (connectTimer != null) {
            n8.a_2.d("cancel connect timeout timer, will not show any failure alert");
            connectTimer.cancel();
            connectTimer = null;
        }

        // hide loading animation
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Starts the networking side once every gate is met. runningCount must be 0 on entry and stays
     * 1 after a successful socket start, matching the check in onDestroy; a socket failure puts it
     * back to 0. The objects built in onCreate are replaced by a fresh ConnectionManager and
     * DataCore, linked through protocolProcessor, and the control port is then advertised over
     * NSD.
     */
    public final void registerNsdService() {

        if (!states.allRequirementsMet()) return;

        AtomicInteger runningCount = AppContext.runningCount;
        EventTracer.checkEquals(0, runningCount.get());
        runningCount.incrementAndGet();

        // The objects onCreate built are released before they are replaced.
        if (AppContext.dataCore != null) AppContext.dataCore.release();
        if (AppContext.connectionManager != null) AppContext.connectionManager.stopSockets();
        AppContext.connectionManager = new ConnectionManager();
        DataCore dataCore = AppContext.dataCore = new DataCore();
        ConnectionManager manager = AppContext.connectionManager;
        manager.protocolProcessor = dataCore;

        // start sockets
        try {

            manager.startSockets();
        } catch (IOException e) {

            n8.a_2.b(e, "failed to initialize");
            runningCount.decrementAndGet();
            return;
        }

        // register this service also.
        ServiceRegistrar nsdHelper = AppContext.serviceRegistrar;

        // unregister unwanted
        nsdHelper.unregister();

        // register new one with ready port
        n8.a_2.a("NSD RegisterService Start");

        // The earlier registration was removed just above, so a stale advertisement is not left
        // beside the new one, which gets its own new listener.
        try {

            // The Wi-Fi control port that the desktop program connects to.
            int port = manager.netControlPort;

            n8.a_2.a("NSD RegistrationListener Init");
            nsdHelper.registrationListener = new ServiceRegistrationListener(nsdHelper);

            // The service uses the registrar's serviceName, the type _ezcvs_pro._tcp. and the live
            // control port, so a client browsing that type over DNS-SD finds the port just opened.
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setPort(port);
            serviceInfo.setServiceName(nsdHelper.serviceName);
            serviceInfo.setServiceType("_ezcvs_pro._tcp.");

            nsdHelper.nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, nsdHelper.registrationListener);

            n8.a_2.d("NSD RegisterService Try registration, Name : %s, Type : %s, Port : %d", nsdHelper.serviceName, "_ezcvs_pro._tcp.", port);
        } catch (Exception e) {

            // A registration error is only logged. The sockets stay open and runningCount stays at
            // 1.
            n8.a_2.c("NSD RegisterService Start Failed : %s", e.getMessage());
        }
    }

    /**
     * Called by EventBus on the main thread while registered between onStart and onStop. A
     * control-socket event without a finished USB or Wi-Fi connection starts the timeout and
     * spinner. A completed connection cancels the timeout and opens ScreenActivity. A disconnect
     * shows its error through TaskRunnable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage msg) {

        BusEvent type = msg.type;

        switch (type) {

            case EVENT_BUS_CONTROL_SOCKET_CONNECTED:

                n8.a_2.d("enter id : %s", type);

                // try connect, or enter disconnect.
                boolean connected = (AppContext.usbState == ConnectionState.SOCKET_CONNECT_COMPLETE
                        || AppContext.wifiState == ConnectionState.SOCKET_CONNECT_COMPLETE);

                if (connected == false) { // if manager started with no connection

                    EventTracer.checkThread(Looper.myLooper(), Looper.getMainLooper());

                    // Any earlier timer is cancelled first, so each such event restarts the full
                    // maxConnectionWaitMs wait.
                    cancelConnectTimeout();

                    // show loading animation
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                    long timeout = AppContext.config.maxConnectionWaitMs;

                    connectTimer = new ConnectTimeoutTimer(timeout, this);
                    connectTimer.start();

                    n8.a_2.d("connection timeout timer just started");
                    // The tutorial and info images stay unclickable while waiting; onStart makes
                    // them clickable again.
                    findViewById(R.id.imageTutorial).setClickable(false);
                    findViewById(R.id.imageInfo).setClickable(false);
                }
                break;

            case EVENT_BUS_SOCKET_CONNECT_COMPLETE:

                // A connection that completes while the activity is finishing does not start
                // ScreenActivity.
                if (isFinishing()) {

                    n8.a_2.a("socket connect when finishing state");
                    break;
                }

                n8.a_2.d("enter id : %s", type);

                cancelConnectTimeout();

                // dismiss dialog
                AppContext.broadcaster.sendBroadcast(new Intent("DialogClose"));

                // show screen
                Intent intent = new Intent(this, ScreenActivity.class);
                startActivity(intent);
                break;

            case EVENT_BUS_SOCKET_DISCONNECTED:

                n8.a_2.d("enter id : %s", type);

                // This subscriber already runs on the main thread, so runOnUiThread below runs
                // TaskRunnable at once with the message's error instead of queuing it.
                n8.a_2.a("usb core state : %s", AppContext.usbState);
                n8.a_2.a("wifi core state : %s", AppContext.wifiState);

                // in main thread, show error message.
                runOnUiThread(new TaskRunnable(0, this, msg.error));
                break;

            default:
                n8.a_2.d("id : %s", type);
        }
    }

    @Override
    public final void onStart() {

        super.onStart();

        n8.a_2.d("enter");

        // Paired with the unregister in onStop. EventBus rejects registering the same subscriber
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        findViewById(R.id.imageTutorial).setClickable(true);
        findViewById(R.id.imageInfo).setClickable(true);
    }

    @Override
    public final void onResume() {

        super.onResume();

        n8.a_2.d("enter");

        IntentLauncher manager = updateManager;

        // After the update gate has run, each return to this activity attaches FirestoreWriteTask
        // with 0 as a success listener on the update task, using the main-thread executor.
        if( manager != null) {

            // Resume the update.
            tasks.AsyncResult resumeTask = manager.getTask();

            FirestoreWriteTask successAction = new FirestoreWriteTask( 0, this);
            Executor executor = TaskExecutors.MAIN_THREAD;
            SuccessListenerEntry successHandler = new SuccessListenerEntry(executor, successAction);
            resumeTask.b.c(successHandler);
            resumeTask.b();
        }

        hideSystemUi();

        ConnectionState usbState = AppContext.usbState;
        ConnectionState wifiState = AppContext.wifiState;

        // case of show screen then exit
        if (usbState == ConnectionState.SOCKET_DISCONNECTED && usbState.disconnectReason == ConnectionState.DisconnectReason.TERMINATE_ASKED
                || wifiState == ConnectionState.SOCKET_DISCONNECTED && wifiState.disconnectReason == ConnectionState.DisconnectReason.TERMINATE_ASKED) {

            // A link that ended with TERMINATE_ASKED, on USB or Wi-Fi, closes this activity too
            // after the DialogClose broadcast.
            BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(new Intent("DialogClose"));
            finish();

        } else {

            // check requirements
            if (!states.allRequirementsMet() || !AppContext.isCoreStarted() || skipReconnect) {
                // Runs the gates when any is unmet, when the core is not started, or when
                // skipReconnect is set. Otherwise the sockets are stopped and started again below.
                checkRequirements(this);
            } else { // we're good to go

                try {

                    ConnectionManager connectionManager = AppContext.connectionManager;
                    connectionManager.stopSockets();
                    connectionManager.startSockets();

                } catch (IOException e) {

                    n8.a_2.b(e, "failed to re-start connection manager");
                }
            }
            skipReconnect = false;
        }

        n8.a_2.d("exit");

        lifecycleState = 2;
    }

    @Override
    public final void onPause() {

        lifecycleState = 1;

        super.onPause();

        n8.a_2.d("enter");

        if (isFinishing()) {
            n8.a_2.d("in Finishing state");
        }

        // check other state. if connected, do not stop connection manager.
        boolean connected = (AppContext.usbState == ConnectionState.SOCKET_CONNECT_COMPLETE
                || AppContext.wifiState == ConnectionState.SOCKET_CONNECT_COMPLETE);

        // While either link is connected, the sockets keep running, so opening ScreenActivity on
        // top does not drop the connection. Otherwise the timeout and the sockets are stopped.
        if (connected == false) {

            cancelConnectTimeout();
            AppContext.connectionManager.stopSockets();
        }
        n8.a_2.d("exit");
    }

    @Override
    public final void onStop() {

        super.onStop();

        n8.a_2.d("enter");

        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onBackPressed() {

        n8.a_2.d("enter");

        ConnectionState usbState = AppContext.usbState;
        ConnectionState wifiState = AppContext.wifiState;

        // While either link is connected, back is ignored here and backPressedOnce is not armed.
        if ((usbState == ConnectionState.SOCKET_CONNECT_COMPLETE) || (wifiState == ConnectionState.SOCKET_CONNECT_COMPLETE)) {

            n8.a_2.g("already connected. try quit on screen activity.");
            return;
        }

        // Check if double pressed back button
        if( backPressedOnce) {
            quitApp();
        } else {
            // Show exit message

            String message = AppContext.getString("EC0187");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // ActivityDelayTask is posted 2000 ms later with this activity. A second press quits
            // only while backPressedOnce is still TRUE.
            backPressedOnce = Boolean.TRUE;

            // Reset
            new android.os.Handler().postDelayed( new ActivityDelayTask(this, 0), 2000);
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        n8.a_2.d("enter");
    }

    @Override
    public final void onDestroy() {

        // Tears down in order: dialogs and popups, the timer, the receivers, then the core objects
        // only if the core was started, then the log writer and the license checker. runningCount
        // must be 1 here, matching registerNsdService.
        super.onDestroy();

        n8.a_2.d("enter");

        // dismiss dialog
        if (initErrorDialog != null) {
            initErrorDialog.dismiss();
            initErrorDialog = null;
            // adbState returns to NEED_CONFIRM when its dialog is removed here, so the ADB gate
            // shows the dialog again instead of staying in CONFIRMING.
            states.adbState = ConfirmStates.ConfirmState.NEED_CONFIRM;
        }

        if (connectionDialog != null) {
            connectionDialog.dismiss();
            connectionDialog = null;
        }

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        // dismiss puchase popup
        if (purchasePopup != null) {
            purchasePopup.dismiss();
            purchasePopup = null;
        }

        if (aboutPopup != null) {
            aboutPopup.dismiss();
            aboutPopup = null;
        }

        // cancel connect timeout timer
        cancelConnectTimeout();

        // unregister receiver
        if (coreStateReceiver != null) {
            BroadcastHelper.getInstance(this).unregisterReceiver(coreStateReceiver);
            coreStateReceiver = null;
        }

        if( powerReceiver != null ) {

            unregisterReceiver(powerReceiver);
        }

        // stop all cores
        if (AppContext.isCoreStarted()) {

            if (AppContext.usbMonitor != null) {

                AppContext.usbMonitor.reset();
                AppContext.usbMonitor = null;
            }

            if (AppContext.wifiMonitor != null) {

                AppContext.wifiMonitor.reset();
                AppContext.wifiMonitor = null;
            }

            if (AppContext.frameQueueCounter != null) {

                AppContext.frameQueueCounter.stopTimer();
                AppContext.frameQueueCounter = null;
            }

            EventTracer.checkNotNull(AppContext.connectionManager);
            EventTracer.checkNotNull(AppContext.dataCore);
            AppContext.connectionManager.stopSockets();
            AppContext.serviceRegistrar.unregister();
            AppContext.dataCore.release();
            EventTracer.checkNotNull(AppContext.ffmpeg);
            AppContext.ffmpeg.finale();
            AtomicInteger runningCount = AppContext.runningCount;
            EventTracer.checkEquals(1, runningCount.get());
            runningCount.decrementAndGet();
        } else {

            n8.a_2.f("core is not started yet");
        }

        // remove the log writer from the logging trees
        FileLogger tree = logTree;
        ArrayList forest = n8.a_2.a;
        synchronized (forest) {
            // remove returns false when the writer is not in the list, which throws. The array
            // copy is rebuilt under the same lock as the removal.
            if (!forest.remove(tree)) {
                throw new IllegalArgumentException("Cannot uproot tree which is not planted: " + tree);
            }
            n8.a_2.b = (n8.a_2.c_2[]) forest.toArray(new n8.a_2.c_2[forest.size()]);
        }

        EventTracer.checkNotNull(logTree);
        // The static file handler is detached from the static logger, closed and set to null, so
        // this block runs only while a handler exists.
        FileHandler fileHandler = FileLogger.fileHandler;
        if (fileHandler != null) {
            Logger logger = FileLogger.logger;
            if (logger != null) {
                logger.removeHandler(fileHandler);
            }
            FileLogger.fileHandler.close();
            FileLogger.fileHandler = null;
        }
        logTree = null;

        licensing.LicenseChecker checker = licenseChecker;
        if( checker != null ) {

            // The service is unbound only while one is held; an IllegalArgumentException means it
            // was already unbound and is only logged. The handler's looper is quit in either case.
            synchronized (checker) {
                if (checker.service != null) {
                    try {
                        checker.context.unbindService(checker);
                    } catch (IllegalArgumentException e) {
                        Log.e("LicenseChecker", "Unable to unbind from licensing service (already unbound)");
                    }
                    checker.service = null;
                }
                checker.handler.getLooper().quit();
            }
            licenseChecker = null;
        }
    }

    @Override
    public final void onSaveInstanceState( Bundle outState, PersistableBundle outPersistentState) {

        super.onSaveInstanceState( outState, outPersistentState);

        n8.a_2.d("enter");
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        n8.a_2.d("enter");
    }

    @Override
    public final void onRestart() {

        super.onRestart();
        n8.a_2.d("enter");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results go through the super call first, then to PermissionUtils.handleResult with this
        // activity as the callback target.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Throwaway GL view added by the texture gate. Once its surface exists it stores
     * GL_MAX_TEXTURE_SIZE and the real display size in AppContext and confirms that gate.
     */
    public final class CoreRenderView extends GLSurfaceView implements GLSurfaceView.Renderer {

        public final MainActivity owner;

        public CoreRenderView(MainActivity owner) {

            super(owner);

            // set renderer
            setRenderer(this);
            // setRenderMode must follow setRenderer on a GLSurfaceView. RENDERMODE_WHEN_DIRTY
            // draws only on request, so the empty onDrawFrame is not run in a loop.
            setRenderMode(RENDERMODE_WHEN_DIRTY);

            this.owner = owner;
        }

        @Override
        public final void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

            n8.a_2.d("enter");

            // get value
            int maxTextureSize[] = new int[1];
            // The query needs a current GL context, which exists on the GL thread inside this
            // callback; the one-element array receives the value.
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            AppContext.maxTextureSize = maxTextureSize[0];

            setDefaultDisplaySize( MainActivity.this.getWindowManager().getDefaultDisplay());

            // set state
            states.textureState = ConfirmStates.ConfirmState.CONFIRMED;

            // This runs on the GL thread, so the gate state is written there and the follow-up
            // RemovalRunnable is posted to the main looper.
            Handler mainReady = new Handler(owner.getMainLooper());
            mainReady.post(new RemovalRunnable(0, this));

        }

        @Override
        public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        }

        @Override
        public final void onDrawFrame(GL10 gl10) {
        }

        private void setDefaultDisplaySize( Display display) {

            Point realSize = new Point();
            // getRealSize gives the full display size without subtracting the system bars.
            MainActivity.this.getWindowManager().getDefaultDisplay().getRealSize(realSize);
            AppContext.realSize = realSize;
        }
    }

    /**
     * One ConfirmState per gate, plus uiCount, the number of dialogs, popups and child activities
     * open from this screen. Only updateUiCount is synchronized.
     */
    public static final class ConfirmStates {

        public int uiCount;
        public ConfirmState lvlState = ConfirmState.NEED_CONFIRM;
        public ConfirmState adbState = ConfirmState.NEED_CONFIRM;
        public ConfirmState textureState = ConfirmState.NEED_CONFIRM;
        public ConfirmState noticeState = ConfirmState.NEED_CONFIRM;
        public ConfirmState purchaseState = ConfirmState.NEED_CONFIRM;
        public ConfirmState tutorialState = ConfirmState.NEED_CONFIRM;
        public ConfirmState updateState = ConfirmState.NEED_CONFIRM;

        public final boolean isPurchaseConfirmed() {

            return purchaseState == ConfirmState.CONFIRMED;
        }

        public final synchronized void updateUiCount(boolean isUp) {
            if(isUp) {
                // The count is not clamped. An extra lower makes it negative, and
                // allRequirementsMet then stays false until it is raised back to 0.
                uiCount = (uiCount+1);
            } else {
                uiCount = (uiCount-1);
            }
        }

        /**
         * True only when uiCount is 0 and the texture, license, ADB, notice and purchase gates are
         * CONFIRMED. It stops at the first failing test and logs which one. The tutorial and
         * update gates are not part of this test.
         */
        public final boolean allRequirementsMet() {

            if (uiCount != 0) {

                n8.a_2.g("UI Interacting now. counting : %d", uiCount);
                return false;
            }

            if (textureState != ConfirmState.CONFIRMED) {

                n8.a_2.g("max texture size is not confirmed");
                return false;
            }

            if (lvlState != ConfirmState.CONFIRMED) {

                n8.a_2.g("LVL is not verified");
                return false;
            }

            if (adbState != ConfirmState.CONFIRMED) {

                n8.a_2.g("adb is not enabled");
                return false;
            }

            if (noticeState != ConfirmState.CONFIRMED) {

                n8.a_2.g("notice is not checked");
                return false;
            }

            if( purchaseState != ConfirmState.CONFIRMED ) {

                n8.a_2.g("purchase is not checked");
                return false;
            }

            return true;
        }

        /**
         * NEED_CONFIRM starts work, CONFIRMING and RESTORING mean work is in flight, and CONFIRMED
         * passes the gate. In this class, NEED_RESTORE and RESTORING are used by the purchase gate
         * only.
         */
        public enum ConfirmState {

            NEED_CONFIRM,
            CONFIRMING,
            CONFIRMED,
            NEED_RESTORE,
            RESTORING
        }

    }

    /**
     * Returns the first notice in list order that matches, or null if none does. A notice matches
     * when its language equals localeCode ignoring case, its date window holds date, appVersion
     * lies within its version range, and its noticeId is not in trimmedArray. A null startDay or
     * finDay leaves that side of the window open, and a null fromVersion or toVersion leaves that
     * side of the range open.
     */
    public static NoticeTask.NoticeParser.Notice findMatchingEntry(ArrayList<NoticeTask.NoticeParser.Notice> notices, String[] trimmedArray, String localeCode, Date date, String appVersion) {

        for (NoticeTask.NoticeParser.Notice notice : notices) {

            boolean match = false;
            boolean hidden = false;

            // skip notices whose id is listed, ignoring case
            if (trimmedArray != null) {
                for (String hiddenId : trimmedArray) {
                    if (notice.noticeId.compareToIgnoreCase(hiddenId) == 0) {
                        hidden = true;
                        break;
                    }
                }
            }

            // A hidden notice still goes through every test; hidden is checked only at the end, so
            // a hidden match is skipped and the loop goes on.
            match = localeCode.equalsIgnoreCase(notice.language);

            match = match && (notice.startDay == null || date.compareTo(notice.startDate) >= 0);

            match = match && (notice.finDay == null || date.compareTo(notice.endDate) <= 0);

            match = match && (notice.fromVersion == null || NoticeTask.NoticeParser.Notice.compareVersions(appVersion, notice.fromVersion) >= 0);

            match = match && (notice.toVersion == null || NoticeTask.NoticeParser.Notice.compareVersions(appVersion, notice.toVersion) <= 0);

            if (match && !hidden) return notice;
        }

        return null;
    }

    /**
     * Receives the license check result and posts each follow-up to the main looper through a
     * Handler, changing lvlState first.
     */
    public final class LicenseCallback implements licensing.LicenseCheckerCallback {

        public final MainActivity activity;

        public LicenseCallback(MainActivity mainActivity) {

            activity = mainActivity;
        }

        @Override
        public final void allow(int reason) {

            n8.a_2.a("enter");

            n8.a_2.d("LVL confirmed reason : %s", reasonToString(reason));

            // Only reason 256, which reasonToString names LICENSED, confirms the gate. It is also
            // stored under STRONGLY_COUPLED, and the ADB gate is settled from the current setting,
            // so the ADB dialog is skipped when ADB is already on.
            if (reason == 256) {

                states.lvlState = ConfirmStates.ConfirmState.CONFIRMED;
                AppContext.config.preferences.edit().putInt("STRONGLY_COUPLED", reason).apply();

                // Check Developer options on this device
                boolean adbEnabled = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
                states.adbState = adbEnabled ? ConfirmStates.ConfirmState.CONFIRMED : ConfirmStates.ConfirmState.NEED_CONFIRM;

                // reset
                Handler handlerRun = new Handler(activity.getMainLooper());
                handlerRun.post(new ActionRunnable(1, this));

            } else {

                // Any other allow reason, such as 291, puts the gate back to NEED_CONFIRM and
                // posts SetupRunnable with 1.
                states.lvlState = ConfirmStates.ConfirmState.NEED_CONFIRM;

                Handler handlerRun = new Handler(activity.getMainLooper());
                handlerRun.post(new SetupRunnable(1, this));
            }
        }

        @Override
        public final void applicationError(int errorCode) {

            // applicationError and dontAllow both reset the gate and post FirestoreTaskRunnable
            // with 0.
            states.lvlState = ConfirmStates.ConfirmState.NEED_CONFIRM;
            n8.a_2.a("enter");
            n8.a_2.f("LVL error code : %s", errorCodeToString(errorCode));

            Handler handlerRun = new Handler(activity.getMainLooper());
            handlerRun.post(new FirestoreTaskRunnable(0, this));
        }

        @Override
        public final void dontAllow(int reason) {

            states.lvlState = ConfirmStates.ConfirmState.NEED_CONFIRM;
            n8.a_2.a("enter");
            n8.a_2.f("LVL not allowed reason : %s", reasonToString(reason));

            Handler handlerRun = new Handler(activity.getMainLooper());
            handlerRun.post(new FirestoreTaskRunnable(0, this));
        }

        /**
         * Uses the outer activity's canShowDialog, currentDialog slot and uiCount, but builds the
         * dialog on the activity passed in.
         */
        public final void showRetryDialog(MainActivity mainActivity) {

            MainActivity outer = MainActivity.this;

            if (!outer.canShowDialog()) return;

            outer.states.updateUiCount(true);

            String title = AppContext.getString("EC0103");
            String message = AppContext.getString("EC0104");
            String posBtn = AppContext.getString("EC0105");

            outer.currentDialog = new CustomAlertDialog(mainActivity, title, message, posBtn, new StoreClickListener(1, this));
            outer.currentDialog.show();
        }

        public static String reasonToString(int reason) {

            switch (reason) {

                case 256: return "LICENSED";
                case 291: return "NETWORKING FAILURE";
                case 561: return "NOT_LICENSED";
                default: return "Unknown : " + reason;
            }
        }

        /**
         * Names codes 1 to 6; any other code prints as "Unknown : " followed by the number.
         */
        private String errorCodeToString(int errorCode) {

            switch (errorCode) {

                case 1: return "INVALID PACKAGE";
                case 2: return "INVALID UID";
                case 3: return "INVALID MARKET";
                case 4: return "CHECK FAILURE";
                case 5: return "INVALID KEY";
                case 6: return "MISSING PERM";
                default: return "Unknown : " + errorCode;
            }
        }
    }
}
