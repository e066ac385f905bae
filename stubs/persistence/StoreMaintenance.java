/*
 * Stand-in for the data-transport library's store clean-up.
 */
package persistence;

public interface StoreMaintenance {
    Object cleanUp();
}
