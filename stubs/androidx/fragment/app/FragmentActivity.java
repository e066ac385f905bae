/*
 * Stand-in for AndroidX FragmentActivity (its AAR is not on a Maven class path): an Activity that
 * hosts Fragment stand-ins; the ViewPager2 stand-in's adapter attaches them to it. o gives its
 * fragment manager, as Firestore's activity-scope code uses it.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManagerImpl fragments = new FragmentManagerImpl();

    public FragmentManagerImpl o() {
        return fragments;
    }
}
