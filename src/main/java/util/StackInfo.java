/*
 * Formats one frame of the current thread's stack for error reports.
 */
package util;

/**
 * Where the code runs, for error reports.
 */
public final class StackInfo {
    private StackInfo() {
    }

    /**
     * The frame depth steps up the current thread's stack (clamped to its last frame), as
     * "Class.method(File:line)".
     */
    public static String prefix(int depth) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length == 0) return "";
        // Negative depths count as 0. For example, depth 10 on a 6-frame stack gives the last
        // frame, at index 5.
        return stack[Math.min(Math.max(depth, 0), stack.length - 1)].toString();
    }
}
