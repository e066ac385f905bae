/*
 * Stand-in for Firestore's ObjectValue: a document's fields, nested maps for nested fields.
 */
package model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ObjectValue {
    public final Map<String, Object> fields;

    public ObjectValue(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** The value at the path in the fields, or null. */
    public static Object get(Map<String, Object> fields, FieldPath path) {
        Object value = fields;
        for (String name : path.segments) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    /** Sets the value at the path, making the maps on the way; a null value deletes the field. */
    @SuppressWarnings("unchecked")
    public static void set(Map<String, Object> fields, FieldPath path, Object value) {
        Map<String, Object> map = fields;
        int last = path.segments.size() - 1;
        for (int i = 0; i < last; i++) {
            Object next = map.get(path.segments.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = new LinkedHashMap<String, Object>();
                map.put(path.segments.get(i), next);
            }
            map = (Map<String, Object>) next;
        }
        if (value == null) {
            map.remove(path.segments.get(last));
        } else {
            map.put(path.segments.get(last), value);
        }
    }

    /** A deep copy of the fields. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> copy(Map<String, Object> fields) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof Map ? copy((Map<String, Object>) value) : value);
        }
        return copy;
    }
}
