/*
 * Stand-in for a Play services client's options.
 */
package core;

public final class ClientOptions {
}
