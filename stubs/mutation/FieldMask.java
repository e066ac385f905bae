/*
 * Stand-in for Firestore's FieldMask: the fields a patch writes.
 */
package mutation;

import java.util.Set;

import model.FieldPath;

public final class FieldMask {
    public final Set<FieldPath> mask;

    public FieldMask(Set<FieldPath> mask) {
        this.mask = mask;
    }
}
