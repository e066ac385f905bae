/*
 * Stand-in for the Play Core library's TaskExecutors: a is the main-thread executor.
 */
package h5;

import android.os.Handler;
import android.os.Looper;

public final class e_2 {
    private e_2() {
    }

    public static final n_2 a = command -> new Handler(Looper.getMainLooper()).post(command);
}
