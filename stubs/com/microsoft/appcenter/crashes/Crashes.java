/*
 * Stand-in for App Center Crashes: once started through the service registry it runs the jobs
 * posted to it (r) and knows its minidump folder, under the app's files folder. l is the crash
 * log listener the application sets.
 */
package com.microsoft.appcenter.crashes;

import android.content.Context;

import java.io.File;

public final class Crashes {
    private static Crashes instance;

    public Object l;
    private Context context;

    private Crashes() {
    }

    public static synchronized Crashes getInstance() {
        if (instance == null) instance = new Crashes();
        return instance;
    }

    /** Called by the registry when the service starts. */
    public synchronized void onStarted(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the job when the service has started (the disabled jobs are for a disabled service,
     * which this one never is); false when it has not started.
     */
    public synchronized boolean r(Runnable job, Runnable disabledJob, Runnable coreDisabledJob) {
        if (context == null) return false;
        job.run();
        return true;
    }

    /** The folder where native crash dumps go (made if missing). */
    public synchronized String getMinidumpDirectory() {
        // The path comes back at once, and only after onStarted; App Center's getMinidumpDirectory
        // is static and gives an AppCenterFuture.
        File folder = new File(context.getFilesDir(), "error/minidump/new");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
