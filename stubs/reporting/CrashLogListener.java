/*
 * Stand-in for the App Center crashes listener that the application hands to Crashes: the
 * folder of the app's logs, to go with a crash report (no crash report is sent here).
 */
package reporting;

import android.content.Context;

public final class CrashLogListener {
    public final Context context;
    public final String logFolder;

    public CrashLogListener(Context context, String logFolder) {
        this.context = context;
        this.logFolder = logFolder;
    }
}
