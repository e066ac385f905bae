/*
 * Stand-in for AndroidX ViewPager2 (its AAR needs RecyclerView and its own R): a ViewGroup that
 * lays the pages of a FragmentStateAdapter side by side and shows one at a time. It pages on a
 * horizontal swipe of more than a quarter of its width, or on setCurrentItem, and tells its
 * callbacks the scroll state and the selected page. Pages move at once, without animation.
 */
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ViewPager2 extends ViewGroup {
    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Has no onPageScrolled, unlike AndroidX's callback, so no scroll offsets ever reach callers.
     */
    public abstract static class OnPageChangeCallback {
        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final SparseArray<View> pages = new SparseArray<>();
    private final int touchSlop;
    private FragmentStateAdapter adapter;
    private int orientation = ORIENTATION_HORIZONTAL;
    private int offscreenPageLimit = -1;
    private int currentItem;
    private boolean userInputEnabled = true;
    private boolean dragging;
    private float downX;
    private float dragOffset;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        removeAllViews();
        pages.clear();
        this.adapter = adapter;
        currentItem = 0;
        addPages();
    }

    /** Only horizontal paging is done. */
    public void setOrientation(int orientation) {
        // The value is stored but never read; AndroidX pages vertically for ORIENTATION_VERTICAL.
        this.orientation = orientation;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
        addPages();
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        // The page jumps at once; AndroidX's setCurrentItem(int) scrolls smoothly by default.
        if (item != currentItem) settle(item);
    }

    // The pages within the offscreen limit of the current one (at least its neighbours, so a drag
    // shows them) are made once and kept.
    private void addPages() {
        if (adapter == null) return;
        int reach = Math.max(offscreenPageLimit, 1);
        for (int p = Math.max(0, currentItem - reach); p <= Math.min(adapter.getItemCount() - 1, currentItem + reach); p++) {
            if (pages.get(p) == null) {
                View page = adapter.createPageView(p, this);
                pages.put(p, page);
                addView(page);
            }
        }
        placePages();
    }

    private void placePages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setTranslationX((pages.keyAt(i) - currentItem) * getWidth() + dragOffset);
        }
    }

    private void settle(int item) {
        setScrollState(SCROLL_STATE_SETTLING);
        currentItem = item;
        dragOffset = 0;
        addPages();
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) callback.onPageSelected(item);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) callback.onPageScrollStateChanged(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
        placePages();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!userInputEnabled) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            startDrag();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userInputEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) startDrag();
                if (dragging) {
                    dragOffset = event.getX() - downX;
                    placePages();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) endDrag();
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    // A drag of more than a quarter of the width moves one page that way; a shorter one goes back.
    private void endDrag() {
        dragging = false;
        int target = currentItem;
        // Only the distance counts here; AndroidX also snaps by fling speed, so a fast short swipe
        // still pages there.
        if (dragOffset < -getWidth() / 4f) target++;
        else if (dragOffset > getWidth() / 4f) target--;
        target = Math.max(0, Math.min(target, adapter == null ? 0 : adapter.getItemCount() - 1));
        if (target != currentItem) {
            settle(target);
        } else {
            setScrollState(SCROLL_STATE_SETTLING);
            dragOffset = 0;
            placePages();
            setScrollState(SCROLL_STATE_IDLE);
        }
    }
}
