/*
 * Stand-in for AndroidX's Fragment, as a host that may start an activity for a result (no
 * fragment is ever made here).
 */
package androidx.fragment.app;

import android.content.Intent;

public class o_2 {
    public void startActivityForResult(Intent intent, int requestCode) {
        throw new IllegalStateException("Fragment " + this + " not attached to Activity");
    }
}
