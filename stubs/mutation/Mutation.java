/*
 * Stand-in for Firestore's Mutation: a write to one document, applied by the local store.
 */
package mutation;

import java.util.List;
import java.util.Map;

import model.DocumentKey;
import model.ObjectValue;
import time.TimeStamp;

public abstract class Mutation {
    public final DocumentKey key;
    public final Precondition precondition;
    public final List<FieldTransform> transforms;

    protected Mutation(DocumentKey key, Precondition precondition, List<FieldTransform> transforms) {
        this.key = key;
        this.precondition = precondition;
        this.transforms = transforms;
    }

    /** The document after this write: existing is null for a missing document. */
    public abstract Map<String, Object> apply(Map<String, Object> existing, TimeStamp serverTime);

    protected final Map<String, Object> transform(Map<String, Object> fields, TimeStamp serverTime) {
        for (FieldTransform transform : transforms) ObjectValue.set(fields, transform.fieldPath, serverTime);
        return fields;
    }
}
