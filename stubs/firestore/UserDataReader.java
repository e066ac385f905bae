/*
 * Stand-in for Firestore's UserDataReader: turns the app's map into document fields. Each field
 * path goes into the accumulator's mask; a SERVER_TIMESTAMP value becomes a field transform
 * instead of a field.
 */
package firestore;

import java.util.LinkedHashMap;
import java.util.Map;

import model.FieldPath;
import model.ObjectValue;
import mutation.FieldTransform;
import parsing.ParseAccumulator;
import support.ParseContext;

public final class UserDataReader {
    public ObjectValue parseObject(Map<String, Object> data, ParseContext context) {
        return new ObjectValue(parse(data, context.accumulator, context.path));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parse(Map<String, Object> data, ParseAccumulator accumulator, FieldPath path) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            FieldPath field = path.append(entry.getKey());
            Object value = entry.getValue();
            if (value == FieldValues.SERVER_TIMESTAMP) {
                accumulator.fieldTransforms.add(new FieldTransform(field));
                accumulator.fieldMask.add(field);
            } else if (value instanceof Map) {
                fields.put(entry.getKey(), parse((Map<String, Object>) value, accumulator, field));
            } else {
                // Any other value is stored as given, whereas Firestore's reader converts each
                // value and rejects unsupported types.
                fields.put(entry.getKey(), value);
                accumulator.fieldMask.add(field);
            }
        }
        return fields;
    }
}
