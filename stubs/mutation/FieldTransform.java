/*
 * Stand-in for Firestore's FieldTransform: the field that gets the server's time.
 */
package mutation;

import model.FieldPath;

public final class FieldTransform {
    public final FieldPath fieldPath;

    public FieldTransform(FieldPath fieldPath) {
        this.fieldPath = fieldPath;
    }
}
