/*
 * Stand-in for the Play Core app-update library's update options: type 0 flexible, 1 immediate,
 * and whether a fallback intent may be used.
 */
package app.pending;

public final class IntentOptions {
    public final int type;
    public final boolean allowFallback;

    public IntentOptions(int type, boolean allowFallback) {
        this.type = type;
        this.allowFallback = allowFallback;
    }
}
