/*
 * Stand-in for Firestore's SetOptions: DEFAULT replaces the whole document; merge writes only
 * the given fields (all of the data's, or fieldMask's).
 */
package firestore;

import mutation.FieldMask;

public final class WriteOptions {
    public static final WriteOptions DEFAULT = new WriteOptions(false, null);

    public final boolean merge;
    public final FieldMask fieldMask;

    public WriteOptions(boolean merge, FieldMask fieldMask) {
        this.merge = merge;
        this.fieldMask = fieldMask;
    }
}
