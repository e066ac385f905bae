/*
 * Stand-in for the data-transport library's metadata reader (its shrunk form landed in this
 * package): gathers each row (event_id, name, value) into the map, event id -> set of metadata.
 */
package app.billing;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import persistence.EventStore;

public final class CursorCallback implements EventStore.Function {
    private final Map<Long, Set<EventStore.Metadata>> metadata;

    @SuppressWarnings("unchecked")
    public CursorCallback(int kind, Map metadata) {
        this.metadata = metadata;
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        while (cursor.moveToNext()) {
            metadata.computeIfAbsent(cursor.getLong(0), id -> new HashSet<>())
                    .add(new EventStore.Metadata(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}
