/*
 * Stand-in for Firestore's RemoteStore: whether the network is enabled (e); d restarts its
 * streams, of which there are none here.
 */
package k6;

import android.util.Log;

public final class u_2 {
    public boolean e;

    public void d() {
        Log.d("RemoteStore", "no streams to restart");
    }
}
