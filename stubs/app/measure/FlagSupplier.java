/*
 * Stand-in for Firebase measurement's flag supplier.
 */
package app.measure;

public interface FlagSupplier {
    Object value();
}
