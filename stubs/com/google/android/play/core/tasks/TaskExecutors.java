/*
 * Stand-in for the Play Core library's TaskExecutors: MAIN_THREAD runs on the main looper.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private TaskExecutors() {
    }

    public static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
}
