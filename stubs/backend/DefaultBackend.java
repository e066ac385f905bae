/*
 * Stand-in for the default platform backend; instance is set once one is in use.
 */
package backend;

public class DefaultBackend extends Backend {
    public static Object instance;
}
