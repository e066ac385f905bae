/*
 * Dispatches five unrelated deferred jobs by kind: showing the license retry dialog, a garbage
 * collection pass that schedules its own next run, creating three mutation tables, handling a
 * backend response timeout, and rethrowing an error. The target is cast to a different type for
 * each kind, so a kind paired with the wrong target fails with ClassCastException at the cast.
 */
package app.billing;

import android.database.sqlite.SQLiteDatabase;

import com.jalvalio.bypd.MainActivity;

import g6.v0;

import java.util.Locale;

public final class FirestoreTaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public FirestoreTaskRunnable(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                MainActivity.LicenseCallback callback = (MainActivity.LicenseCallback) obj;
                callback.showRetryDialog(callback.activity);
                return;
            case 1:
                g6.s_2.d scheduler = (g6.s_2.d) obj;
                g6.m_2 localStore = scheduler.b;
                GarbageCollectionTask task = new GarbageCollectionTask(localStore, scheduler.this$0);
                g6.s_2.b_2 results = (g6.s_2.b_2) localStore.a.K("Collect garbage", task);
                // After the pass, a new kind-1 runnable with the same scheduler is handed to
                // scheduler.a.a, together with the GARBAGE_COLLECTION timer id and the delay
                // g6.s_2.d. Each run therefore sets up the next one.
                scheduler.c = true;
                long delay = g6.s_2.d;
                async.TaskQueue.TimerId timerId = async.TaskQueue.TimerId.GARBAGE_COLLECTION;
                FirestoreTaskRunnable next = new FirestoreTaskRunnable(1, scheduler);
                scheduler.a.a(timerId, delay, next);
                return;
            case 2:
                SQLiteDatabase db = ((v0) obj).a;
                // CREATE TABLE is used without IF NOT EXISTS, so running this twice on one
                // database throws SQLException. The composite primary keys reject a repeated (uid,
                // batch_id) or (uid, path, batch_id).
                db.execSQL("CREATE TABLE mutation_queues (uid TEXT PRIMARY KEY, last_acknowledged_batch_id INTEGER, last_stream_token BLOB)");
                db.execSQL("CREATE TABLE mutations (uid TEXT, batch_id INTEGER, mutations BLOB, PRIMARY KEY (uid, batch_id))");
                db.execSQL("CREATE TABLE document_mutations (uid TEXT, path TEXT, batch_id INTEGER, PRIMARY KEY (uid, path, batch_id))");
                return;
            case 3:
                k6.q_2 tracker = (k6.q_2) obj;
                // tracker.c is cleared first. The check that follows carries a message saying the
                // timer should have been canceled if the state had left UNKNOWN. The tracker then
                // records the 10-second silence and moves to OFFLINE.
                tracker.c = null;
                u7.c_2.N(tracker.a == f6.a0_2.UNKNOWN, "Timer should be canceled if we transitioned to a different state.");
                tracker.a(String.format(Locale.ENGLISH, "Backend didn't respond within %d seconds\n", 10));
                tracker.b(f6.a0_2.OFFLINE);
                return;
            default:
                Throwable throwable = (Throwable) obj;
                // An OutOfMemoryError is rethrown as a new OutOfMemoryError with the original as
                // its cause, which keeps the error type. Any other throwable is wrapped in a
                // RuntimeException, so this branch always throws.
                if (throwable instanceof OutOfMemoryError) {
                    OutOfMemoryError outOfMemoryError = new OutOfMemoryError("Firestore (23.0.3) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.");
                    outOfMemoryError.initCause(throwable);
                    throw outOfMemoryError;
                }
                throw new RuntimeException("Internal error in Cloud Firestore (23.0.3).", throwable);
        }
    }
}
