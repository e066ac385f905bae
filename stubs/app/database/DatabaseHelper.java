/*
 * Stand-in for the data-transport library's SQLite helper, as far as its transactions use it:
 * the clock.
 */
package app.database;

public final class DatabaseHelper {
    /** A job run inside a transaction on the database. */
    public interface Transaction {
        Object apply(Object database);
    }

    /** Wall-clock milliseconds. */
    public interface Clock {
        long now();
    }

    public final Clock clock = System::currentTimeMillis;
}
