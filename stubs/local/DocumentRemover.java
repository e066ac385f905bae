/*
 * Stand-in for Firestore's orphaned-document remover: each row's document is deleted and counted.
 */
package local;

import android.database.Cursor;

import java.util.function.Consumer;

/**
 * Deletes each row's document with no pinned check, unlike Firestore's remover.
 */
public final class DocumentRemover implements Consumer<Cursor> {
    private final SqliteLruDelegate delegate;
    private final int[] removed;

    public DocumentRemover(SqliteLruDelegate delegate, int[] removed) {
        this.delegate = delegate;
        this.removed = removed;
    }

    @Override
    public void accept(Cursor cursor) {
        Object[] path = {cursor.getString(0)};
        delegate.persistence.db.execSQL("DELETE FROM target_documents WHERE path = ?", path);
        delegate.persistence.db.execSQL("DELETE FROM remote_documents WHERE path = ?", path);
        removed[0]++;
    }
}
