/*
 * Stand-in for Firestore's SetMutation: replaces the whole document.
 */
package mutation;

import java.util.List;
import java.util.Map;

import model.DocumentKey;
import model.ObjectValue;
import time.TimeStamp;

/**
 * Ignores the precondition, which Firestore checks before applying a set.
 */
public final class SetMutation extends Mutation {
    public final ObjectValue value;

    public SetMutation(DocumentKey key, ObjectValue value, Precondition precondition, List<FieldTransform> transforms) {
        super(key, precondition, transforms);
        this.value = value;
    }

    @Override
    public Map<String, Object> apply(Map<String, Object> existing, TimeStamp serverTime) {
        return transform(ObjectValue.copy(value.fields), serverTime);
    }
}
