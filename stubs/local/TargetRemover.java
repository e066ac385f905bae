/*
 * Stand-in for Firestore's target remover: each row's target that is not active is deleted with
 * its documents, and counted.
 */
package local;

import android.database.Cursor;
import android.util.SparseArray;

import java.util.function.Consumer;

public final class TargetRemover implements Consumer<Cursor> {
    private final TargetCache targets;
    private final SparseArray<TargetData> active;
    private final int[] removed;

    public TargetRemover(TargetCache targets, SparseArray<TargetData> active, int[] removed) {
        this.targets = targets;
        this.active = active;
        this.removed = removed;
    }

    @Override
    public void accept(Cursor cursor) {
        int targetId = cursor.getInt(0);
        if (active.get(targetId) != null) return;
        Object[] id = {targetId};
        targets.persistence.db.execSQL("DELETE FROM target_documents WHERE target_id = ?", id);
        targets.persistence.db.execSQL("DELETE FROM targets WHERE target_id = ?", id);
        targets.targetCount--;
        removed[0]++;
    }
}
