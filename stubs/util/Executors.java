/*
 * Stand-in for the Firestore utility executors: DIRECT runs each command at once on the calling
 * thread.
 */
package util;

import java.util.concurrent.Executor;

public final class Executors {
    private Executors() {
    }

    public static final Executor DIRECT = Runnable::run;
}
