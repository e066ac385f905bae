/*
 * Stand-in for Firestore's PatchMutation: writes the masked fields (deleting those the value
 * lacks) and keeps the rest of the document.
 */
package mutation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.DocumentKey;
import model.FieldPath;
import model.ObjectValue;
import time.TimeStamp;

public final class PatchMutation extends Mutation {
    public final ObjectValue value;
    public final FieldMask mask;

    public PatchMutation(DocumentKey key, ObjectValue value, FieldMask mask, Precondition precondition,
            List<FieldTransform> transforms) {
        super(key, precondition, transforms);
        this.value = value;
        this.mask = mask;
    }

    @Override
    public Map<String, Object> apply(Map<String, Object> existing, TimeStamp serverTime) {
        // The precondition is never checked here. In the library, a patch whose precondition the
        // document fails is not applied.
        Map<String, Object> fields = existing == null ? new LinkedHashMap<>() : ObjectValue.copy(existing);
        for (FieldPath path : mask.mask) ObjectValue.set(fields, path, ObjectValue.get(value.fields, path));
        return transform(fields, serverTime);
    }
}
