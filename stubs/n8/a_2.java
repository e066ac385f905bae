/*
 * Stand-in for the Timber logging library (its shrunk name n8.a_2): a static front that formats
 * each line and hands it to every planted tree. MainActivity plants and uproots trees itself
 * through the fields a (the forest) and b (its array copy); c is the tree that fans out to them.
 */
package n8;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public final class a_2 {
    /** A log destination (Timber's Tree). */
    public abstract static class c_2 {
        public boolean isLoggable(int priority) {
            return true;
        }

        public abstract void log(int priority, String message);

        final void prepareLog(int priority, Throwable t, String message, Object... args) {
            if (!isLoggable(priority)) return;
            if (message != null && args != null && args.length > 0) message = String.format(message, args);
            if (t != null) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                message = (message == null ? "" : message + "\n") + trace;
            }
            // A null message with no throwable still reaches log here. Timber drops a line that
            // has neither a message nor a throwable, and also passes a tag and the throwable to
            // the tree.
            log(priority, message);
        }

        /** Logs an error with its throwable. */
        public void j(Throwable t, String message, Object... args) {
            prepareLog(Log.ERROR, t, message, args);
        }
    }

    public static final ArrayList<c_2> a = new ArrayList<>();
    public static volatile c_2[] b = new c_2[0];

    /** Forwards every line to each planted tree. */
    public static final c_2 c = new c_2() {
        @Override
        public void log(int priority, String message) {
            for (c_2 tree : b) {
                if (tree.isLoggable(priority)) tree.log(priority, message);
            }
        }
    };

    /** verbose */
    public static void a(String message, Object... args) {
        c.prepareLog(Log.VERBOSE, null, message, args);
    }

    /** error with its throwable */
    public static void b(Throwable t, String message, Object... args) {
        c.prepareLog(Log.ERROR, t, message, args);
    }

    /** error */
    public static void c(String message, Object... args) {
        c.prepareLog(Log.ERROR, null, message, args);
    }

    /** debug */
    public static void d(String message, Object... args) {
        c.prepareLog(Log.DEBUG, null, message, args);
    }

    /** info */
    public static void e(String message, Object... args) {
        c.prepareLog(Log.INFO, null, message, args);
    }

    /** warn */
    public static void f(String message, Object... args) {
        c.prepareLog(Log.WARN, null, message, args);
    }

    /** warn */
    public static void g(String message, Object... args) {
        c.prepareLog(Log.WARN, null, message, args);
    }
}
