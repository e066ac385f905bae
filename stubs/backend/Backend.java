/*
 * Stand-in for a library's platform backend (the one R8-merged selector picks between two).
 */
package backend;

public abstract class Backend {
}
