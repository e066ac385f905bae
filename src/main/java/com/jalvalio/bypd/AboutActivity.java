/*
 * Shows an about screen whose texts come from AppContext strings, opens links in a browser, shows
 * the terms page in a full-screen popup, and exports the app's external files as a zip archive.
 * The log export button opens the system document picker with request code 7001, and
 * onActivityResult writes the archive into the chosen document through LogArchiver.
 * onPermissionGranted zips the same folder into the public Downloads folder when write permission
 * is held, and otherwise requests it with code 128. A "DialogClose" broadcast, registered in
 * onCreate and unregistered in onDestroy, closes the screen. onResume may also close it, depending
 * on the wasPaused flag and the connection state.
 */
package com.jalvalio.bypd;

import helpers.Strings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.billing.CustomAlertDialog;
import dialogs.DismissListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import logs.LogArchiver;

import permissions.PermissionUtils;

import permissionrequest.PermissionRequester;

import app.log.Logger2;

import app.core.AppContext;

import app.protocol.ConnectionState;

public class AboutActivity extends Activity implements PermissionUtils.PermissionCallbacks
{
    /**
     * Created on the first tap of the text4_1 view and reused on later taps; the close handler
     * sets it back to null, so the next tap builds a new popup.
     */
    public PopupWindow popupWindow = null;
    /**
     * Kept in a field so the button lambda in onActivityResult can dismiss the same dialog it
     * belongs to.
     */
    public CustomAlertDialog dialog;
    /**
     * Built in onCreate and registered with AppContext.broadcaster; onDestroy must unregister this
     * same instance.
     */
    public BroadcastReceiver closeReceiver;
    /**
     * Gives a 14-digit stamp from year down to second, so the archive names from both export paths
     * sort by time.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public ConstraintLayout rootLayout;
    /**
     * Null when the launching intent has no FROM_ACTIVITY extra; onResume compares it with
     * Objects.equals, so null is handled.
     */
    public String sourceActivity;

    public final void enterImmersiveMode()
    {
        // ORs the new flags onto the current ones, so flags already set stay set. The sticky
        // immersive flag hides the bars again after a swipe shows them.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public final void onPermissionDenied(int i, List<String> list) {
        Logger2.debug("permission denied");
        // Shows the same EC0160 toast that onActivityResult shows when an archive fails.
        Toast.makeText(this, AppContext.getString("EC0160"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPermissionGranted(int i, ArrayList list) {
        // The permission is checked again here; without it, the else branch starts a request
        // instead of writing.
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String exportTimestamp = AboutActivity.timestampFormat.format(Calendar.getInstance().getTime());
            File exportDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Target is the public Downloads folder plus a fixed name, the timestamp and ".zip",
            // e.g. Downloads/<name>.log.archived.<14 digits>.zip.
            String toPath =
                    exportDirectory.getAbsolutePath() +
                    File.separator +
                    "Easycanvas" + ".log" +
                    ".archived" + "." +
                    exportTimestamp +
                    ".zip";

            // App-specific external folder; it is null when that storage is unavailable, and then
            // only a debug line is logged.
            File logDir = getExternalFilesDir(null);
            boolean exportResult = false;

            if (logDir == null) {
                Logger2.debug("failed to get external dir to archive logs");
            } else {
                String fromPath = logDir.getAbsolutePath();
                LogArchiver logArchiver = new LogArchiver();
                File inpf = new File(fromPath);
                if (inpf.isDirectory()) {
                    try {
                        // Fills logArchiver.files with full paths, which the loop below reads.
                        logArchiver.collectFiles(inpf);
                        FileOutputStream fileOutputStream = new FileOutputStream(toPath);
                        ZipOutputStream zos = new ZipOutputStream(fileOutputStream);
                        List<String> files = logArchiver.files;
                        for (String pathname : files) {
                            // Entry names are made relative by cutting the folder path and one
                            // separator: folder /a/b and file /a/b/x/y.txt give "x/y.txt", so
                            // subfolders survive in the zip.
                            ZipEntry ze = new ZipEntry(pathname.substring(inpf.getAbsolutePath().length() + 1, pathname.length()));
                            zos.putNextEntry(ze);
                            FileInputStream in = new FileInputStream(pathname);

                            int len;
                            byte[] buffer = new byte[1024];
                            // Copies in 1 KB chunks until read returns -1 at end of file.
                            while ((len = in.read(buffer)) > 0) {
                                zos.write(buffer, 0, len);
                            }
                            // Each entry is closed before the next putNextEntry starts a new one.
                            zos.closeEntry();
                            in.close();
                        }
                        // Closing the zip stream writes the central directory; exportResult turns
                        // true only after every file is written.
                        zos.close();
                        fileOutputStream.close();
                        exportResult = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A single file becomes one entry named after the file itself.
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(toPath);
                        ZipOutputStream zipOutStream = new ZipOutputStream(fileOutputStream);
                        ZipEntry zipEntry = new ZipEntry(inpf.getName());
                        zipOutStream.putNextEntry(zipEntry);
                        FileInputStream in = new FileInputStream(inpf);
                        byte[] bytes = new byte[1024];
                        int length;
                        while ((length = in.read(bytes)) > 0) {
                            zipOutStream.write(bytes, 0, length);
                        }
                        zipOutStream.closeEntry();
                        zipOutStream.close();
                        in.close();
                        fileOutputStream.close();
                        exportResult = true;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // Only success shows a dialog; an IOException on this path just prints a stack
                // trace.
                if (exportResult) {
                    String title = AppContext.getString("EC0161");
                    String message = AppContext.getString("EC0162");
                    String buttonText = AppContext.getString("EC0003");
                    dialog = new CustomAlertDialog(this, title, message, buttonText, new DismissListener(this));
                    dialog.show();
                }
            }
        } else {
            // Permission not held: ask for it, using request code 128 in every call below.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionRequester requester = PermissionRequester.from(this);
            String okText = requester.getContext().getString(android.R.string.ok);
            String cancelText = requester.getContext().getString(android.R.string.cancel);
            String[] requested = permissions.clone();
            if (!PermissionUtils.hasPermission(requester.getContext(), requested.clone())) {
                String[] pending = requested.clone();
                boolean showRationale = false;
                for (String permission : pending) {
                    // One permission needing a rationale is enough to show it before requesting.
                    if (requester.shouldShowRationale(permission)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {
                    requester.showRationale("", okText, cancelText, -1, 128, pending);
                    return;
                }
                requester.directRequestPermissions(128, pending);
                return;
            }
            // Already granted: report every permission as granted to the callbacks
            String[] granted = requested.clone();
            int[] grantResults = new int[granted.length];
            for (int index = 0; index < granted.length; index++) {
                grantResults[index] = PackageManager.PERMISSION_GRANTED;
            }
            PermissionUtils.handleResult(128, granted, grantResults, requester.host);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // 7001 matches the code used in onClickCreateAppLogBtn; canceled picks and other codes are
        // ignored, and so is a null resultData.
        if (requestCode == 7001 && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                // Index 0 is the primary external storage; that element can be null when storage
                // is not mounted, hence the check below.
                File logDir = getApplicationContext().getExternalFilesDirs(null)[0];
                boolean exportResult = false;

                if (logDir == null) {
                    Logger2.debug("failed to get external dir to archive logs");
                } else {
                    // "w" opens the user-chosen document for writing. LogArchiver writes the
                    // archive straight into that descriptor, which is closed after it.
                    try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w", null)) {
                        FileDescriptor fd = pfd.getFileDescriptor();
                        LogArchiver logArchiver = new LogArchiver();
                        // archive reports success as a boolean, which chooses between the dialog
                        // and the toast below.
                        exportResult = logArchiver.archive(logDir, fd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (exportResult) {
                    // The button closes the dialog through the dialog field, which is assigned
                    // before show.
                    dialog = new CustomAlertDialog(this,
                            AppContext.getString("EC0161"),
                            AppContext.getString("EC0162"),
                            AppContext.getString("EC0003"),
                            (View view) -> {
                                dialog.dismiss();
                            });
                    dialog.show();
                } else {
                    // Failure covers both a missing folder and an exception while writing.
                    Logger2.error("Archive Logs Failed");
                    Toast.makeText(this, AppContext.getString("EC0160"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onClickCreateAppLogBtn(View v) {
        // Passed as the picker's starting location; the user may still choose any place.
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getPath()
                + "/Download/");

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        // Suggested file name, with the same pattern as in onPermissionGranted; the user may
        // change it.
        intent.putExtra(Intent.EXTRA_TITLE,
                "Easycanvas" + ".log" +
                        ".archived" + "." +
                        AboutActivity.timestampFormat.format(Calendar.getInstance().getTime()) +
                        ".zip"
        );
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

        // The picked document comes back to onActivityResult with code 7001.
        startActivityForResult(intent, 7001);
    }

    public void onClickAboutAppCloseBtn(View v)
    {
        this.finish();
    }

    public void onClickAboutAdditionalCloseBtn(View v)
    {
        // Bars are hidden again before the popup closes, so the screen stays full-screen after it
        // is gone.
        enterImmersiveMode();

        Handler handler = new Handler(this.getMainLooper());
        // The dismiss is posted to the main looper, so it runs after the current click has been
        // handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // Set to null so the next open creates a fresh PopupWindow.
                    popupWindow = null;
                }
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        enterImmersiveMode();

        // The layout has to be set before findViewById can find any of the views below.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        sourceActivity = intent.getStringExtra("FROM_ACTIVITY");
        setContentView(R.layout.view_about_app);

        rootLayout = this.findViewById(R.id.aboutAppView);
        ((TextView) rootLayout.findViewById(R.id.aboutApp_title)).setText(AppContext.getString("EC0149"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_title)).setText(AppContext.getString("EC0001"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text1)).setText(AppContext.getString("EC0151"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text1_1)).setText("V" + (AppContext.appVersion == null ? "UKNOWN" : AppContext.appVersion));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text2)).setText(AppContext.getString("EC0152"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text2_1)).setText(AppContext.getString("EC0153"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text3)).setText(AppContext.getString("EC0154"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text3_1)).setText(AppContext.getString("EC0155"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text4)).setText(AppContext.getString("EC0156"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text4_1)).setText(AppContext.getString("EC0157"));
        ((TextView) rootLayout.findViewById(R.id.aboutApp_content_text5)).setText(AppContext.getString("EC0158"));
        ((Button) rootLayout.findViewById(R.id.button_about_app_log)).setText(AppContext.getString("EC0159"));

        this.findViewById(R.id.aboutApp_content_text2_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same EC0153 string shown in text2_1 as a URL, so the visible text is
                // the link itself.
                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.getString("EC0153")));
                AboutActivity.this.startActivity(openURL);

            }
        });
        this.findViewById(R.id.aboutApp_content_text3_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as above, using the EC0155 string shown in text3_1.
                Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(AppContext.getString("EC0155")));
                AboutActivity.this.startActivity(openURL);
            }
        });
        this.findViewById(R.id.aboutApp_content_text4_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = AboutActivity.this.getLayoutInflater();
                View popupView = inflater.inflate(
                        R.layout.view_about_additional, AboutActivity.this.findViewById(R.id.aboutAdditionalView));

                TextView title = popupView.findViewById(R.id.aboutAdditional_title);
                // The returned view is cast to WebView, so the id passed must refer to a WebView
                // in the popup layout.
                WebView webview = (WebView) Strings.setTextAndFindView("EC0176", title, popupView, R.id.aboutAdditional_webview);
                // Loads an HTML page bundled in the app's assets.
                webview.loadUrl("file:///android_asset/www/easycanvas_terms_of_use.html");

                // The popup is built only when none exists; otherwise the existing one is shown
                // again.
                if(popupWindow == null) {
                    popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // A focusable popup receives key events, so the back key closes it.
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any "DialogClose" broadcast closes this screen.
                AboutActivity.this.finish();
            }
        };
        AppContext.broadcaster.registerReceiver(closeReceiver, new IntentFilter("DialogClose"));
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver added in onCreate so the broadcaster keeps no reference to a
        // destroyed activity.
        AppContext.broadcaster.unregisterReceiver(closeReceiver);
    }

    /**
     * Tells a resume after a pause apart from the first resume after onCreate.
     */
    public boolean wasPaused = false;

    @Override
    public final void onPause()
    {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Closes the screen only when it returns from a pause, was opened from ScreenActivity, and
        // neither USB nor Wi-Fi is at SOCKET_CONNECT_COMPLETE. For example, if USB is connected
        // the screen stays open.
        if(wasPaused
                && Objects.equals(sourceActivity, "ScreenActivity")
                && !(AppContext.usbState == ConnectionState.SOCKET_CONNECT_COMPLETE
                || AppContext.wifiState == ConnectionState.SOCKET_CONNECT_COMPLETE
        )) {
            this.finish();
        }
        // Reset so the next resume without a pause does not close the screen.
        wasPaused = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionUtils with this activity as the callbacks object, using
        // the same code 128 as the request.
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public final boolean shouldShowRequestPermissionRationale(String s) {
        // Always false, whatever the platform would report for the permission.
        return false;
    }

    // Touches outside the window are not consumed
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        switch(event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                return false;
            default:
                break;
        }
        // Every action other than ACTION_OUTSIDE is reported as handled.
        return true;
    }
}
