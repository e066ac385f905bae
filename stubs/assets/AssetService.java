/*
 * Stand-in for Play Core's asset-module service interface.
 */
package assets;

import android.os.IInterface;

public interface AssetService extends IInterface {
}
