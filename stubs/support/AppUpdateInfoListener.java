/*
 * Stand-in for the Play Core library's success listener of the app-update task: receives the
 * update info (an app.pending.PendingActions).
 */
package support;

public interface AppUpdateInfoListener {
    void onUpdateInfoAvailable(Object result);
}
