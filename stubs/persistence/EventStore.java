/*
 * Stand-in for the data-transport library's SQLite event store: events (table events: _id,
 * backend_name, priority, name), their metadata (event_metadata: event_id, name, value) and the
 * dropped-event counts (log_event_dropped: log_source, reason, events_dropped_count).
 */
package persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import events.EventContext;
import events.LogEvent;
import metrics.DroppedEvent;

public class EventStore implements StoreMaintenance {
    /** A job run on the store's database or a cursor. */
    public interface Function {
        Object apply(Object input);
    }

    /** One metadata entry of an event. */
    public static final class Metadata {
        public final String key;
        public final String value;

        public Metadata(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final SQLiteDatabase db;
    public final StoreConfig config;

    public EventStore(SQLiteDatabase db, StoreConfig config) {
        this.db = db;
        this.config = config;
    }

    /** Runs the function on the cursor and closes it. */
    public static Object withCursor(Cursor cursor, Function function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** Up to limit events of the context, oldest first. */
    public ArrayList<StoredEvent> loadEvents(SQLiteDatabase database, EventContext context, int limit) {
        ArrayList<StoredEvent> events = new ArrayList<>();
        try (Cursor cursor = database.query("events", new String[] {"_id", "name"}, "backend_name = ? AND priority = ?",
                new String[] {context.backendName(), String.valueOf(context.priority().ordinal())},
                null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                // SQLiteEventStore also reads each event's payload and its event_metadata rows;
                // here every event gets only its name and an empty map.
                events.add(new SimpleStoredEvent(cursor.getLong(0), context, new LogEvent(cursor.getString(1), new HashMap<>())));
            }
        }
        return events;
    }

    public Iterable<StoredEvent> loadEvents(EventContext context) {
        return loadEvents(db, context, config.loadBatchSize());
    }

    public void recordDropped(long count, DroppedEvent.Reason reason, String logSource) {
        ContentValues values = new ContentValues();
        values.put("log_source", logSource);
        values.put("reason", reason.ordinal());
        values.put("events_dropped_count", count);
        db.insert("log_event_dropped", null, values);
    }

    public void resetMetrics() {
        db.delete("log_event_dropped", null, null);
    }

    /** Deletes the events of unknown backends; the number deleted. */
    @Override
    public Object cleanUp() {
        // SQLiteEventStore's clean-up deletes events older than the configured age; this one
        // deletes only rows with a null backend_name.
        return db.delete("events", "backend_name IS NULL", null);
    }
}
