/*
 * Stand-in for Firestore's OnlineStateTracker: the state (a), the pending timer (c); a(String)
 * logs why, b sets the state.
 */
package k6;

import android.util.Log;

import f6.a0_2;

public final class q_2 {
    public a0_2 a = a0_2.UNKNOWN;
    public Object c;

    public void a(String reason) {
        Log.d("OnlineStateTracker", reason);
    }

    public void b(a0_2 state) {
        a = state;
    }
}
