/*
 * Drives MainActivity through MainScreen, which launches it, feeds it a licence answer, creates
 * its surface, moves the looper clock forward and connects to the app's ports. The start-up chain
 * runs its steps in turn: licence, ADB, update, notice, tutorial, then purchase. Each step's
 * progress is held as a ConfirmState in activity.states. uiCount counts the dialogs and screens
 * that are open, rising when one opens and falling when it closes or is replaced. Work done on
 * other threads is waited for with Session.await. tearDown closes the screen and stops any notice
 * server so that one test leaves nothing running for the next.
 */
package com.jalvalio.bypd;

import static app.net.Session.await;
import static com.jalvalio.bypd.MainScreen.find;
import static com.jalvalio.bypd.MainScreen.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import app.billing.CustomAlertDialog;
import app.core.AppContext;
import app.net.Session;
import app.notice.NoticeTask.NoticeParser.Notice;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import com.jalvalio.bypd.MainActivity.ConfirmStates.ConfirmState;
import com.jalvalio.bypd.tutorial.TutorialActivity;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The main screen's start-up jobs, its buttons, and the rules of its dialogs, licence and notices. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainScreen screen;
    private HttpServer noticeServer;

    @After
    public void tearDown() throws Exception {
        // Some tests never launch a screen or start a server, so each is closed only if it was
        // set.
        if (screen != null) screen.close();
        if (noticeServer != null) noticeServer.stop(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(screen.activity.findViewById(id));
    }

    /** Set up, bought and licensed: the start-up checks pass and the core starts. */
    private MainActivity startCore() throws Exception {
        MainScreen.setUpDevice();
        MainScreen.billingService();
        MainScreen.purchased();
        screen = MainScreen.launch();
        screen.licensed(true);
        screen.surfaceCreated();
        await("core", AppContext::isCoreStarted);
        return screen.activity;
    }

    @Test
    public void startShowsTheMainScreenAndEndsOnTheLicenceDialog() throws Exception {
        screen = MainScreen.launch();
        // The application's tracker is already created by the time launch returns.
        assertTrue(((NTwomonApplication) MainScreen.app()).tracker != null);
        assertEquals("Tutorial", text(R.id.buttonTextTutorial));
        assertEquals("Information", text(R.id.buttonTextInfo));
        // Before any connection, the request text shows the EC0148 string.
        assertEquals(AppContext.getString("EC0148"), text(R.id.connectionRequestText));
        assertEquals("V 1.0 ?", text(R.id.versionTextView));

        screen.surfaceCreated();
        // No setup, billing or purchase is given here, so the chain stops at the "License check
        // failed" dialog.
        await("licence dialog", () -> screen.activity.currentDialog != null && "License check failed".equals(text(screen.activity.currentDialog.titleView)));
        CustomAlertDialog licence = screen.activity.currentDialog;
        assertTrue(licence.isShowing());
        // Both steps are still NEED_CONFIRM: the chain stopped at the licence step and never
        // reached the ADB step.
        assertEquals(ConfirmState.NEED_CONFIRM, screen.activity.states.lvlState);
        assertEquals(ConfirmState.NEED_CONFIRM, screen.activity.states.adbState);
        // the billing error dialog that it replaced counts no more
        assertEquals(1, screen.activity.states.uiCount);

        licence.positiveButton.performClick();
        // The positive button opens this store page and finishes the activity.
        assertEquals(Uri.parse("https://play.google.com/store/"), shadowOf(screen.activity).getNextStartedActivity().getData());
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void behindTheLicenceAdbUpdateNoticeAndTutorialRunInTurn() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back to build the base
        // URL.
        noticeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + noticeServer.getAddress().getPort();
        // The list holds one English notice. It applies from app version 1.0, has id N1, links to
        // /n1.html on this server, and its start day is long past.
        byte[] list = ("<Longan><LonganNotice NoticeVersion=\"1.0.5\" TargetOS=\"Android\"><Notice Language=\"en\">"
                + "<NoticeAppVerFrom>1.0</NoticeAppVerFrom><NoticeID>N1</NoticeID><NoticeURL>" + base + "/n1.html</NoticeURL>"
                + "<NoticeStartDay>2000-01-01</NoticeStartDay></Notice></LonganNotice></Longan>").getBytes(StandardCharsets.UTF_8);
        noticeServer.createContext("/notice.xml", exchange -> {
            // Every request gets the same bytes, with status 200 and their exact length.
            exchange.sendResponseHeaders(200, list.length);
            exchange.getResponseBody().write(list);
            exchange.close();
        });
        noticeServer.start();
        // The override must be written before launch so that the config read at start points the
        // notice URL at this server.
        MainScreen.override("{\"bypd_longan_notice_url\": \"" + base + "/notice.xml\"}");
        screen = MainScreen.launch();
        MainActivity activity = screen.activity;
        // With licensed(false), the chain moves on past the licence step to the ADB check.
        screen.licensed(false);
        screen.surfaceCreated();

        await("ADB dialog", () -> activity.initErrorDialog != null && activity.initErrorDialog.isShowing());
        assertEquals(AppContext.getString("EC0097"), text(activity.initErrorDialog.contentView));
        activity.initErrorDialog.positiveButton.performClick();
        assertEquals(Uri.parse(AppContext.getString("EC0098")), shadowOf(activity).getNextStartedActivity().getData());
        // Pausing and resuming stands for coming back from the opened link. The ADB dialog is
        // still there for the next button.
        screen.controller.pause().resume();
        activity.initErrorDialog.negativeButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The negative button opens the settings screen for a result with request code 33274.
        assertEquals(33274, settings.requestCode);
        // ADB is switched on before the result is delivered. The check on return finds it on and
        // confirms the step, even though the result code is RESULT_CANCELED.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ConfirmState.CONFIRMED, activity.states.adbState);

        // back from the settings: the update check (no update), then the notice
        screen.controller.pause().resume();
        await("notice", () -> find(R.id.noticeDoNotShowButton) != null);
        assertEquals(ConfirmState.CONFIRMED, activity.states.updateState);
        // The notice WebView loads the URL taken from the notice entry.
        assertEquals(base + "/n1.html", shadowOf((WebView) find(R.id.noticeWebView)).getLastLoadedUrl());
        find(R.id.noticeDoNotShowButton).performClick();
        // Pressing the button stores the notice id in DISMISSED_NOTICES in the app's preferences.
        assertEquals("N1", MainScreen.prefs().getString("DISMISSED_NOTICES", null));

        await("first tutorial", () -> activity.states.tutorialState == ConfirmState.CONFIRMING);
        ShadowActivity.IntentForResult tutorial = shadowOf(activity).getNextStartedActivityForResult();
        // The first tutorial is started for a result with request code 33275.
        assertEquals(33275, tutorial.requestCode);
        assertEquals(TutorialActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        // closed before its end: the count is lowered and the next check offers it again
        int count = activity.states.uiCount;
        shadowOf(activity).receiveResult(tutorial.intent, Activity.RESULT_CANCELED, null);
        assertEquals(count - 1, activity.states.uiCount);
        screen.controller.pause().resume();
        await("first tutorial again", () -> activity.states.tutorialState == ConfirmState.CONFIRMING);
        tutorial = shadowOf(activity).getNextStartedActivityForResult();
        // Only RESULT_OK with result "done" sets FIRST_TUTORIAL_STATE, after which the chain moves
        // on to the purchase step.
        shadowOf(activity).receiveResult(tutorial.intent, Activity.RESULT_OK, new Intent().putExtra("result", "done"));
        assertTrue(MainScreen.prefs().getBoolean("FIRST_TUTORIAL_STATE", false));
        await("purchase step", () -> activity.states.purchaseState != ConfirmState.NEED_CONFIRM);
    }

    @Test
    public void tutorialAndAboutOpenTheirScreensAndTheChainGoesOn() throws Exception {
        screen = MainScreen.launch();
        MainActivity activity = screen.activity;
        screen.surfaceCreated();
        await("licence dialog", () -> activity.currentDialog != null && "License check failed".equals(text(activity.currentDialog.titleView)));
        // Runs 1600 ms of the looper's delayed work after the refusal before any button is
        // clicked.
        pass(1600);

        for (int button : new int[]{R.id.imageTutorial, R.id.imageInfo}) {
            // The current checker and dialog are kept so the await below can tell a new check and
            // a new refusal from these.
            Object check = activity.licenseChecker;
            Object refused = activity.currentDialog;
            activity.findViewById(button).performClick();
            // The opened screen is counted on top of the refusal dialog, giving 2.
            assertEquals(2, activity.states.uiCount);
            ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(button == R.id.imageInfo ? AboutActivity.class.getName() : TutorialActivity.class.getName(),
                    opened.intent.getComponent().getClassName());
            shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("result", "done"));
            // The returned screen leaves the count, while the refusal dialog stays counted.
            assertEquals(1, activity.states.uiCount);
            // the chain goes on: the licence step runs again
            // a refusal is shown on the main thread after the check's own thread reports it
            await("a new licence check and its refusal", () -> activity.licenseChecker != check && activity.currentDialog != null && activity.currentDialog != refused
                    && "License check failed".equals(text(activity.currentDialog.titleView)));
            pass(1600);
        }
        // Finishing the tutorial opened from its button also sets FIRST_TUTORIAL_STATE.
        assertTrue(MainScreen.prefs().getBoolean("FIRST_TUTORIAL_STATE", false));
    }

    @Test
    public void backTwiceQuitsUnpluggedUsbDisconnectsAndDeniedPermissionsOpenTheSettings() throws Exception {
        screen = MainScreen.launch();
        MainActivity activity = screen.activity;

        // The power receiver is registered by hand. The state is set to connected first so that
        // the change to disconnected can be seen.
        activity.registerPowerReceiver(activity);
        AppContext.usbState = ConnectionState.SOCKET_CONNECT_COMPLETE;
        // A power disconnect is handled as a USB disconnect, and the reason is recorded as
        // USB_DISCONNECTED.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        await("USB disconnect", () -> AppContext.usbState == ConnectionState.SOCKET_DISCONNECTED);
        assertEquals(ConnectionState.DisconnectReason.USB_DISCONNECTED, AppContext.usbState.disconnectReason);

        // A denied storage permission on this request leads to easypermissions' settings screen.
        // Returning from that screen shows the S9905 toast.
        activity.onRequestPermissionsResult(16061, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(AppContext.getString("S9905"), ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        // The first back press only shows the EC0187 toast. A second press finishes the activity.
        assertEquals(AppContext.getString("EC0187"), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** With the purchase in the store the core starts; the desktop stand-in connects, then ends. */
    @Test
    public void theDesktopConnectsTheScreenOpensAndTheAppListensAgainAfterIt() throws Exception {
        MainActivity activity = startCore();

        // The desktop thread runs for three seconds and then ends its session.
        Thread desktop = MainScreen.desktop(3);
        await("screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ConnectionState.SOCKET_CONNECT_COMPLETE, AppContext.usbState);
        // Once the connection is complete, the connect timer is cleared and the progress bar is
        // hidden.
        assertNull(activity.connectTimer);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        desktop.join();
        await("disconnect", () -> AppContext.usbState == ConnectionState.SOCKET_DISCONNECTED);
        // Connecting to 51112 again after the disconnect shows the app is listening once more. The
        // socket is closed at once.
        MainScreen.connect(51112).close();
    }

    @Test
    public void aTimeoutAndARefusedHandshakeShowTheirDialogsWhoseButtonListensAgain() throws Exception {
        // The wait timer is set to 2000 ms, so pass(2100) below goes 100 ms beyond it.
        MainScreen.override("{\"max connection wait timer\": 2000}");
        MainActivity activity = startCore();

        try (Socket desktop = MainScreen.connect(51112)) {
            // Reads the app's opening message and answers it. After that the app is waiting for
            // the desktop, which shows as a set connectTimer and a visible progress bar.
            Session.read(desktop, 27);
            Session.send(desktop, 27, 1, 0, new byte[]{7, 0, 0, 0});
            await("waiting for the desktop", () -> activity.connectTimer != null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            // While it waits, the main buttons do not accept clicks.
            assertFalse(activity.findViewById(R.id.imageInfo).isClickable());
            pass(2100);
            // When the timer runs out, the EC0099 failure dialog appears and the progress bar is
            // hidden again.
            assertEquals(AppContext.getString("EC0099"), text(activity.connectionDialog.contentView));
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        }
        activity.connectionDialog.negativeButton.performClick();
        // The dialog's button closes it and brings the count back to 0.
        assertEquals(0, activity.states.uiCount);

        try (Socket desktop = MainScreen.connect(51112); Socket wifi = MainScreen.connect(51113)) {
            Session.read(desktop, 27);
            Session.read(wifi, 27);
            // CONNECTION_REFUSED on Wi-Fi, then PROTOCOL_VERSION_MISMATCH on USB, both before a dialog shows
            Session.send(wifi, 27, 1, 4, new byte[0]);
            // Each join waits up to five seconds for the app's thread for that socket to end after
            // the refusal it just read.
            AppContext.connectionManager.netControlSocket.join(5000);
            Session.send(desktop, 27, 1, 2, new byte[0]);
            AppContext.connectionManager.controlSocket.join(5000);
            // Of the two errors, the dialog shown is the EC0107 one.
            await("update dialog", () -> activity.connectionDialog != null && activity.connectionDialog.isShowing()
                    && AppContext.getString("EC0107").equals(text(activity.connectionDialog.contentView)));
        }
        activity.connectionDialog.positiveButton.performClick();
        // Closing the EC0107 dialog also brings the count back to 0.
        assertEquals(0, activity.states.uiCount);
        // an error without text gets the generic failure dialog
        EventBus.getDefault().post(new BusMessage(new IOException()));
        await("failure dialog", () -> activity.connectionDialog.isShowing()
                && AppContext.getString("EC0099").equals(text(activity.connectionDialog.contentView)));
        activity.connectionDialog.negativeButton.performClick();
        // One last connection to 51112 shows the app is listening again after the errors.
        MainScreen.connect(51112).close();
    }

    @Test
    public void billingErrorCodesPickTheirTextAndReplacedDialogsLeaveTheCountAtZero() throws Exception {
        screen = MainScreen.launch();
        MainActivity activity = screen.activity;
        // the billing setup's own error (no billing service): EC0190
        await("billing error", () -> activity.currentDialog != null);
        // Codes and keys are paired by index: -3 and -1 give EC0188, -2 gives EC0189, 2 and 3 give
        // EC0190, and -99 and 7 give EC0191.
        int[] codes = {-3, -1, -2, 2, 3, -99, 7};
        String[] keys = {"EC0188", "EC0188", "EC0189", "EC0190", "EC0190", "EC0191", "EC0191"};
        for (int i = 0; i < codes.length; i++) {
            activity.showLicenseError(codes[i]);
            assertEquals(AppContext.getString(keys[i]), text(activity.currentDialog.contentView));
            // Each error dialog replaces the one before it, so the count stays at 1.
            assertEquals(1, activity.states.uiCount);
        }
        activity.showSimpleDialog(activity);
        activity.currentDialog.positiveButton.performClick();
        // showSimpleDialog replaces the error dialog too. Its button clears currentDialog and
        // brings the count to 0.
        assertNull(activity.currentDialog);
        assertEquals(0, activity.states.uiCount);
    }

    @Test
    public void licenceReasonsAndErrorsAreNamed() throws Exception {
        assertEquals("LICENSED", MainActivity.LicenseCallback.reasonToString(256));
        assertEquals("NETWORKING FAILURE", MainActivity.LicenseCallback.reasonToString(291));
        assertEquals("NOT_LICENSED", MainActivity.LicenseCallback.reasonToString(561));
        // A code with no name comes back as "Unknown : " followed by the number.
        assertEquals("Unknown : 7", MainActivity.LicenseCallback.reasonToString(7));

        screen = MainScreen.launch();
        // The log is taken from MainScreen before the errors, so it collects the lines they write.
        List<String> log = MainScreen.log();
        MainActivity.LicenseCallback callback = screen.activity.new LicenseCallback(screen.activity);
        // Codes 1 to 6 each have a name, and 7 falls through to the unknown case.
        for (int code = 1; code <= 7; code++) callback.applicationError(code);
        assertEquals(Arrays.asList("INVALID PACKAGE", "INVALID UID", "INVALID MARKET", "CHECK FAILURE", "INVALID KEY", "MISSING PERM", "Unknown : 7"),
                log.stream().filter(line -> line.startsWith("LVL error code : ")).map(line -> line.substring(17)).collect(Collectors.toList()));
        // an application error refuses too: the licence step starts again behind the retry dialog
        await("licence dialog", () -> "License check failed".equals(text(screen.activity.currentDialog.titleView)));
        // After an application error the licence step goes back to NEED_CONFIRM.
        assertEquals(ConfirmState.NEED_CONFIRM, screen.activity.states.lvlState);
    }

    @Test
    public void aNoticeMatchesByLanguageDatesVersionsAndDismissedIds() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Notice other = new Notice("ko", null, null, "K", "k", null, null);
        Notice unbounded = new Notice("ALL", null, null, "U", "u", null, null);
        // The notice has language "en", a version range from 1.2 to 2.0, "A" and "a", and start
        // and end days that bound the year used below.
        Notice notice = new Notice("en", "1.2", "2.0", "A", "a", "2020-01-01", "2020-12-31");
        ArrayList<Notice> list = new ArrayList<>(Arrays.asList(other, notice));
        Date inside = day.parse("2020-06-01");

        // Language is compared without regard to case, so "EN" matches "en".
        assertEquals(notice, MainActivity.findMatchingEntry(list, null, "EN", inside, "1.5"));
        // The first and last day, and the lowest and highest version, all match, so both bounds
        // are inclusive.
        assertEquals(notice, MainActivity.findMatchingEntry(list, null, "en", day.parse("2020-01-01"), "1.2"));
        assertEquals(notice, MainActivity.findMatchingEntry(list, null, "en", day.parse("2020-12-31"), "2.0"));
        assertNull(MainActivity.findMatchingEntry(list, null, "en", day.parse("2019-12-31"), "1.5"));
        assertNull(MainActivity.findMatchingEntry(list, null, "en", day.parse("2021-01-01"), "1.5"));
        // Versions are compared part by part: 1.1.9 falls below 1.2 and 2.0.1 falls above 2.0, so
        // neither matches.
        assertNull(MainActivity.findMatchingEntry(list, null, "en", inside, "1.1.9"));
        assertNull(MainActivity.findMatchingEntry(list, null, "en", inside, "2.0.1"));
        // A dismissed list that holds "a" excludes the notice. The match goes by its fifth
        // constructor value, not by "A".
        assertNull(MainActivity.findMatchingEntry(list, new String[]{"x", "a"}, "en", inside, "1.5"));
        // The "ko" entry does not match either, so the search returns null.
        assertNull(MainActivity.findMatchingEntry(list, null, "fr", inside, "1.5"));
        // An entry with null versions and days matches any date and version. The list is searched
        // in order, so unbounded comes before notice.
        assertEquals(unbounded, MainActivity.findMatchingEntry(new ArrayList<>(Arrays.asList(other, unbounded, notice)), null, "ALL", new Date(), "9.9"));
    }
}
