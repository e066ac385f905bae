/*
 * Stand-in for Firestore's DocumentSnapshot as the trial check reads it: error holds the
 * document's fields (null when there is no document; the name is the caller's), and trial()
 * the record's "timestamp" field, or null.
 */
package app.listener;

import java.util.Map;

import com.google.firebase.firestore.DocumentReference;

import time.TimeStamp;

public final class ListenerSnapshot {
    public final Map<String, Object> error;

    public ListenerSnapshot(DocumentReference reference, Map<String, Object> fields) {
        this.error = fields;
    }

    public TimeStamp trial() {
        Object value = error == null ? null : error.get("timestamp");
        return value instanceof TimeStamp ? (TimeStamp) value : null;
    }
}
