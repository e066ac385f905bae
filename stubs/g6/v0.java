/*
 * Stand-in for Firestore's SQLite schema migration: its database (a).
 */
package g6;

import android.database.sqlite.SQLiteDatabase;

public final class v0 {
    public final SQLiteDatabase a;

    public v0(SQLiteDatabase a) {
        this.a = a;
    }
}
