/*
 * Stand-in for Firestore's SQLite schema, as far as its migrations read it: the database.
 */
package local;

import android.database.sqlite.SQLiteDatabase;

public final class Schema {
    public final SQLiteDatabase db;

    public Schema(SQLiteDatabase db) {
        this.db = db;
    }
}
