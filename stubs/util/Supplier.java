/*
 * Stand-in for Firestore's Supplier.
 */
package util;

public interface Supplier {
    Object get();
}
