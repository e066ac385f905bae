/*
 * Stand-in for Firebase measurement's log sink: writes a message with up to three arguments to
 * Android's log at the priority, when enabled.
 */
package app.measure;

import android.util.Log;

public class Logger {
    public void write(int priority, boolean enabled, boolean verbose, String message, Object a, Object b, Object c) {
        if (!enabled && !verbose) return;
        StringBuilder line = new StringBuilder(message);
        for (Object argument : new Object[] {a, b, c}) {
            if (argument != null) line.append(", ").append(argument);
        }
        Log.println(priority, "FA", line.toString());
    }
}
