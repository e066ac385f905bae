/*
 * Stand-in for Firestore's SQLite LRU delegate: its persistence.
 */
package local;

public final class SqliteLruDelegate {
    public final SqlitePersistence persistence;

    public SqliteLruDelegate(SqlitePersistence persistence) {
        this.persistence = persistence;
    }
}
