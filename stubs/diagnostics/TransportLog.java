/*
 * Stand-in for the data-transport library's Logging helper.
 */
package diagnostics;

import android.util.Log;

/**
 * Debug skips the library's Log.isLoggable check.
 */
public final class TransportLog {
    private TransportLog() {
    }

    public static String tag(String name) {
        return "TRuntime." + name;
    }

    public static void debug(Object argument, String name, String format) {
        Log.d(tag(name), String.format(format, argument));
    }

    public static void error(String name, String message, Throwable t) {
        Log.e(tag(name), message, t);
    }
}
