/*
 * Stand-in for Firestore's LocalStore, as far as garbage collection reads it: the active targets.
 */
package local;

import android.util.SparseArray;

public final class LocalStore {
    public final SparseArray<TargetData> targetsById = new SparseArray<>();
}
