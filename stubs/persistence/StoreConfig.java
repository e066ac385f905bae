/*
 * Stand-in for the data-transport library's EventStoreConfig: how many events a batch loads.
 */
package persistence;

public final class StoreConfig {
    private final int loadBatchSize;

    public StoreConfig(int loadBatchSize) {
        this.loadBatchSize = loadBatchSize;
    }

    public int loadBatchSize() {
        return loadBatchSize;
    }
}
