/*
 * Stand-in for AndroidX Fragment: a part of an activity's screen that makes its own view in
 * onCreateView. performCreateView attaches it to its activity and makes the view, as the fragment
 * manager does; only the members the tutorial pages use, and startActivityForResult for a host
 * that asks for a result (through its activity, once attached).
 */
package androidx.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private FragmentActivity activity;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        // The request code reaches the activity unchanged. AndroidX routes it through the fragment
        // manager so that the fragment's onActivityResult gets the result.
        activity.startActivityForResult(intent, requestCode);
    }

    public final View performCreateView(FragmentActivity host, ViewGroup container) {
        activity = host;
        return onCreateView(host.getLayoutInflater(), container, null);
    }
}
