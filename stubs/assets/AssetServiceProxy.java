/*
 * Stand-in for Play Core's remote asset-module service proxy over a binder.
 */
package assets;

import android.os.IBinder;

public final class AssetServiceProxy implements AssetService {
    private final IBinder binder;

    public AssetServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
