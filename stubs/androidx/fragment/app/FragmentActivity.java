/*
 * Stand-in for AndroidX FragmentActivity (its AAR is not on a Maven class path): an Activity that
 * hosts Fragment stand-ins; the ViewPager2 stand-in's adapter attaches them to it.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
