/*
 * Drives AboutActivity under Robolectric. It checks that the activity shows the app version, opens
 * two links in a viewer, shows the terms in a popup WebView that closes on its button, and exports
 * the log folder as a zip to a file the user picks. setUp fills the static AppContext fields
 * before it builds the activity, so every test starts from an activity that has gone through
 * create, start and resume with that context in place.
 */
package com.jalvalio.bypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import app.billing.CustomAlertDialog;
import app.core.AppContext;
import app.core.AssetReader;
import app.override.OverrideConfig;
import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private Application app;
    private AboutActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppContext fields are static and shared across tests. Each setUp overwrites them, so one
        // test's values never carry over to the next.
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        // This version string is what the screen shows as "V1.0".
        AppContext.appVersion = "1.0";
        // as MainActivity.onClickAbout starts it
        activity = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
    }

    /**
     * Reads the text of the view with this id. It throws ClassCastException if that view is not a
     * TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionOpensTheLinksAndShowsTheTerms() {
        assertEquals("Information", text(R.id.aboutApp_title));
        assertEquals("V1.0", text(R.id.aboutApp_content_text1_1));

        activity.findViewById(R.id.aboutApp_content_text2_1).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. The second click's
        // intent is therefore the next one read, not this one again.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(AppContext.getString("EC0153")), link.getData());
        activity.findViewById(R.id.aboutApp_content_text3_1).performClick();
        assertEquals(Uri.parse(AppContext.getString("EC0155")), shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.aboutApp_content_text4_1).performClick();
        assertTrue(activity.popupWindow.isShowing());
        View popup = activity.popupWindow.getContentView();
        assertEquals("Terms of use", ((TextView) popup.findViewById(R.id.aboutAdditional_title)).getText().toString());
        WebView web = popup.findViewById(R.id.aboutAdditional_webview);
        assertEquals("file:///android_asset/www/easycanvas_terms_of_use.html", shadowOf(web).getLastLoadedUrl());
        ArrayList<View> close = new ArrayList<>();
        // The close button is found by its label, the app's R.string.close, because the test has
        // no id for it.
        popup.findViewsWithText(close, app.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        // Running the main looper's queued work lets the dismissal finish. Only after that does
        // popupWindow go back to null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.popupWindow);
    }

    @Test
    public void exportsTheLogFolderAsAZipToThePickedPlace() throws Exception {
        // The first external files directory is the log folder, so a file written here should end
        // up in the exported zip.
        File logDir = app.getExternalFilesDirs(null)[0];
        Files.write(new File(logDir, "Easycanvas-0.log.txt").toPath(), "a log line".getBytes(StandardCharsets.UTF_8));

        activity.findViewById(R.id.button_about_app_log).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // The save picker is started for a result with request code 7001. The reply below must
        // carry the same intent so the activity can match it to this request.
        assertEquals(7001, picker.requestCode);

        File picked = new File(app.getCacheDir(), "picked.zip");
        // Returning RESULT_OK with the picked file's Uri makes the activity write the zip to that
        // file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        try (ZipFile zip = new ZipFile(picked)) {
            // Entries are stored by file name alone, with no folder path in front.
            assertNotNull(zip.getEntry("Easycanvas-0.log.txt"));
        }
        // After the zip is written, the latest dialog is a CustomAlertDialog that reports success.
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logs exported", dialog.titleView.getText().toString());
    }
}
