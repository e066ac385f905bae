/*
 * Stand-in for AndroidX's FragmentActivity under its shrunk name r, as Firestore's activity-scope
 * code uses it: o gives its fragment manager.
 */
package androidx.fragment.app;

import android.app.Activity;

public class r extends Activity {
    private final z_2 fragments = new z_2();

    public z_2 o() {
        return fragments;
    }
}
