/*
 * Stand-in for Firebase measurement's worker job wrapper (kind 2 wraps a delayed post): it runs
 * on the measurement worker and logs that the delayed work came due.
 */
package app.task;

import android.util.Log;

public final class Task implements Runnable {
    private final int kind;
    private final Runnable owner;

    public Task(int kind, Runnable owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.v("FA", "measurement job " + kind + " due: " + owner);
    }
}
