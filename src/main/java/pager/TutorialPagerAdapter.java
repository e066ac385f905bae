/*
 * Feeds a ViewPager2 with tutorial pages and turns its 0-based positions into the 1-based page
 * numbers the fragments expect.
 */
package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The tutorial's five pages, one fragment each.
 */
public final class TutorialPagerAdapter extends FragmentStateAdapter {
    public static final int PAGE_COUNT = 5;

    public TutorialPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        // Position 0 becomes page 1 and position 4 becomes page 5, and every call creates a new
        // fragment.
        return new TutorialPageFragment(position + 1);
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }
}
