/*
 * Stand-in for Firebase measurement's upload queue store: a SQLite database with a "queue" table
 * (rowid, retry_count) used from the worker thread.
 */
package app.measure;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class UploadStore {
    private final SQLiteDatabase db;
    private final MeasurementLog log;
    private final Thread worker;

    public UploadStore(SQLiteDatabase db, MeasurementLog log, Thread worker) {
        this.db = db;
        this.log = log;
        this.worker = worker;
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void checkWorkerThread() {
        if (Thread.currentThread() != worker) throw new IllegalStateException("Call expected from worker thread");
    }

    public void checkOpen() {
        if (!db.isOpen()) throw new IllegalStateException("Database is closed");
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public MeasurementLog getLog() {
        return log;
    }

    public void recordFailedUploads(List ids) {
        for (Object id : ids) {
            db.execSQL("UPDATE queue SET retry_count = retry_count + 1 WHERE rowid = ?", new Object[] {id});
        }
    }

    public boolean hasRows() {
        return android.database.DatabaseUtils.queryNumEntries(db, "queue") > 0;
    }
}
