/*
 * Stand-in for the logging library's call sites that the app reaches under readable names: one
 * static facade that writes through the Timber stand-in n8.a_2, so every planted tree (the app's
 * FileLogger among them) receives each line.
 */
package app.log;

import n8.a_2;

public final class Logger2 {
    private Logger2() {
    }

    public static void verbose(String message, Object... args) {
        a_2.a(message, args);
    }

    public static void debug(String message, Object... args) {
        a_2.d(message, args);
    }

    public static void info(String message, Object... args) {
        a_2.e(message, args);
    }

    public static void warn(String message, Object... args) {
        a_2.f(message, args);
    }

    public static void error(String message, Object... args) {
        a_2.c(message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        a_2.b(t, message, args);
    }
}
