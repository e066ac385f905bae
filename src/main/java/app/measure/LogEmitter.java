/*
 * Binds a Logger to a fixed priority and two flags, so callers pass only a message and up to three
 * arguments. Each method forwards to Logger.write with the same three stored values and fills
 * unused argument slots with null.
 */
package app.measure;

public final class LogEmitter {
    public final int priority;
    public final boolean enabledFlag;
    public final Logger logger;
    public final boolean verboseFlag;

    /**
     * Log message emitter.
     */
    public LogEmitter(final Logger logger, final int priority, final boolean enabledFlag, final boolean verboseFlag) {
        this.logger = logger;
        this.priority = priority;
        this.enabledFlag = enabledFlag;
        this.verboseFlag = verboseFlag;
    }

    public final void log(final String string) {
        this.logger.write(this.priority, this.enabledFlag, this.verboseFlag, string, null, null, null);
    }

    public final void logOne(final String msg, final Object o) {
        this.logger.write(this.priority, this.enabledFlag, this.verboseFlag, msg, o, null, null);
    }

    /**
     * The arguments reach write in the order o1, o2, o3; logTwo and logOne pass null in the
     * trailing slots.
     */
    public final void logThree(final String msg, final Object o1, final Object o2, final Object o3) {
        this.logger.write(this.priority, this.enabledFlag, this.verboseFlag, msg, o1, o2, o3);
    }

    public final void logTwo(final String msg, final Object o1, final Object o2) {
        this.logger.write(this.priority, this.enabledFlag, this.verboseFlag, msg, o1, o2, null);
    }
}
