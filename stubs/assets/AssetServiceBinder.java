/*
 * Stand-in for Play Core's asset-module service binder: the protocol version.
 */
package assets;

public final class AssetServiceBinder {
    private AssetServiceBinder() {
    }

    public static int version = 1;
}
