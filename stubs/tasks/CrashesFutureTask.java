/*
 * Stand-in for App Center Crashes' job that completes a future with the minidump folder.
 */
package tasks;

import com.microsoft.appcenter.crashes.Crashes;

import future.DefaultFuture;

public final class CrashesFutureTask implements Runnable {
    private final Crashes crashes;
    private final DefaultFuture future;

    public CrashesFutureTask(Crashes crashes, DefaultFuture future) {
        this.crashes = crashes;
        this.future = future;
    }

    @Override
    public void run() {
        future.complete(crashes.getMinidumpDirectory());
    }
}
