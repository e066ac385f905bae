/*
 * Stand-in for Firestore's cursor readers (one shrunk class, kinds 4 and 5): the first column as
 * a long.
 */
package runtime;

import android.database.Cursor;

import java.util.function.Function;

public final class CursorFunction implements Function<Cursor, Object> {
    /**
     * The kind is ignored, so every kind reads the same way.
     */
    public CursorFunction(int kind) {
    }

    @Override
    public Object apply(Cursor cursor) {
        return cursor.getLong(0);
    }
}
