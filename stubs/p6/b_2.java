/*
 * Stand-in for Firebase's inject Provider.
 */
package p6;

public interface b_2 {
    Object get();
}
