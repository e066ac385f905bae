/*
 * Stand-in for Firestore's SQLite target cache: the count of targets and their records.
 */
package local;

import java.nio.ByteBuffer;

public final class TargetCache {
    public final SqlitePersistence persistence;
    public long targetCount;

    TargetCache(SqlitePersistence persistence) {
        this.persistence = persistence;
    }

    /** A target record: its id (int) and last sequence number (long). */
    public TargetData decodeTargetData(byte[] record) {
        ByteBuffer buffer = ByteBuffer.wrap(record);
        // The library parses a protobuf Target record here. This reads a big-endian int and then a
        // long.
        return new TargetData(buffer.getInt(), buffer.getLong());
    }

    public void saveMetadata() {
        persistence.db.execSQL("UPDATE target_globals SET target_count = ?", new Object[] {targetCount});
    }
}
