/*
 * Stand-in for an internal ViewPager2 class whose shrunk name is c; pager.PagerWrapper holds one.
 */
package androidx.viewpager2.widget;

public final class c_2 {
}
