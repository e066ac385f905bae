/*
 * Stand-in for AndroidX ViewPager2's FragmentStateAdapter: makes one Fragment per page and, for the
 * ViewPager2 stand-in, that fragment's view attached to the activity.
 */
package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

public abstract class FragmentStateAdapter {
    private final FragmentActivity activity;

    public FragmentStateAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract Fragment createFragment(int position);

    public abstract int getItemCount();

    /** The view of the page at the position, made by a new fragment attached to the activity. */
    public View createPageView(int position, ViewGroup parent) {
        // A new fragment per call, unlike AndroidX, which keeps each page's fragment by item id.
        return createFragment(position).performCreateView(activity, parent);
    }
}
