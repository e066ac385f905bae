/*
 * Serves as three unrelated callbacks around one untyped target. As a task completion listener it
 * casts the target to TrialCheckTask, as a producer to DatabaseSession, and as a database
 * transaction to DatabaseHelper. The target passed in must match the interface that is invoked, or
 * the cast throws ClassCastException.
 */
package app.protocol;

import android.database.sqlite.SQLiteDatabase;

import app.database.DatabaseHelper;
import app.listener.ListenerSnapshot;
import app.log.Logger2;
import app.session.DatabaseSession;
import app.supplier.ValueRunner;
import tasks.CompletionListener;
import tasks.Task;

import java.util.Objects;

public final class TrialCallback implements CompletionListener, ValueRunner.Producer, DatabaseHelper.Transaction {
    public final Object target;

    public TrialCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onTaskDone(Task task) {
        final TrialCheckTask job = (TrialCheckTask) target;

        TrialCheckTask.Action then;
        if(task.isSuccessful()) {
            ListenerSnapshot result = (ListenerSnapshot) task.getResult();
            // An existing trial is reported, and both actions are skipped, only when the snapshot,
            // its error and its trial are all non-null; otherwise successAction runs.
            if(result != null && result.error != null && result.trial() != null) {
                Logger2.debug("Find existing trial");
                job.resultCallback.onResult(result.trial().seconds);
                return;
            }
            Logger2.debug("No existing trial, try trial");
            then = job.successAction;
        }
        else {
            // requireNonNull throws if a failed task carries no exception, and in that case
            // failureAction is never reached.
            Logger2.error("Firestore Failed with %s", Objects.requireNonNull(task.getException()).getMessage());
            then = job.failureAction;
        }
        // The chosen action runs on the thread that delivers the completion, which is the main
        // thread when TrialCheckTask registers this callback.
        then.run();
    }

    @Override
    public Object produce() {
        ((DatabaseSession) target).metricsStore.resetMetrics();
        return null;
    }

    @Override
    public Object apply(Object db) {
        final DatabaseHelper helper = (DatabaseHelper) target;
        final SQLiteDatabase sql = (SQLiteDatabase) db;

        // First removes every row of log_event_dropped, then stamps every row of
        // global_log_event_state with the helper clock's current time.
        sql.compileStatement("DELETE FROM log_event_dropped").execute();
        sql.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + helper.clock.now()).execute();
        return null;
    }
}
