/*
 * Stand-in for the Play services Tasks API's TaskExecutors: MAIN_THREAD runs listeners on Android's
 * main looper.
 */
package tasks;

import android.os.Handler;
import android.os.Looper;

public final class TaskExecutors {
    private TaskExecutors() {
    }

    public static final TaskExecutor MAIN_THREAD = new TaskExecutor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
