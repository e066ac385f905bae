/*
 * Stand-in for Firestore's SQLite persistence: queries on its database, and the target cache.
 */
package local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.function.Consumer;
import java.util.function.Function;

public final class SqlitePersistence {
    /** A query with its bound arguments. */
    public static final class Query {
        private final SQLiteDatabase db;
        private final String sql;
        private String[] args;

        Query(SQLiteDatabase db, String sql) {
            this.db = db;
            this.sql = sql;
        }

        public Query binding(Object... values) {
            args = new String[values.length];
            // Every value is bound as its String.valueOf form. The library's binding keeps null,
            // numbers and byte arrays (as blobs) in their own types.
            for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
            return this;
        }

        public Cursor startQuery() {
            return db.rawQuery(sql, args);
        }

        /** What the function reads from the first row, or null without rows. */
        public Object firstValue(Function<Cursor, Object> function) {
            try (Cursor cursor = startQuery()) {
                return cursor.moveToFirst() ? function.apply(cursor) : null;
            }
        }

        /** Hands each row to the consumer; the number of rows. */
        public int forEach(Consumer<Cursor> consumer) {
            int rows = 0;
            try (Cursor cursor = startQuery()) {
                while (cursor.moveToNext()) {
                    consumer.accept(cursor);
                    rows++;
                }
            }
            return rows;
        }
    }

    public final SQLiteDatabase db;
    public final TargetCache targetCache;

    public SqlitePersistence(SQLiteDatabase db) {
        this.db = db;
        this.targetCache = new TargetCache(this);
    }

    public Query query(String sql) {
        return new Query(db, sql);
    }
}
