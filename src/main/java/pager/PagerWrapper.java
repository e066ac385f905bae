/*
 * Holds a single final reference to the given pager, set once at construction.
 */
package pager;

import androidx.viewpager2.widget.c_2;

public final class PagerWrapper {

    public final c_2 pager;

    public PagerWrapper(c_2 pager) {
        this.pager = pager;
    }
}
