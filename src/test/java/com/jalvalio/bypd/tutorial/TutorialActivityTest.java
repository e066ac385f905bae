/*
 * Robolectric tests of the tutorial pager. They drive it with synthetic swipes and follow the
 * current page through the navigation toggles. They check that the last page's start button, or
 * the DialogClose broadcast, finishes the activity.
 */
package com.jalvalio.bypd.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvalio.bypd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.core.AppContext;
import app.core.AssetReader;
import app.override.OverrideConfig;
import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    private Application app;
    private TutorialActivity activity;

    @Before
    public void setUp() {
        // The AppContext statics are filled before the activity is built because it reads them
        // while being created.
        app = RuntimeEnvironment.getApplication();
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        // as MainActivity starts it for request 33275
        activity = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
        // Idling runs whatever setup posted to the main thread before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags from 80% to 20% of the pager's width in 10 ms steps, with all events sharing the down
     * time t. On a pager 1000 px wide the x values are 800, 500, then 200. If the pager has no
     * width yet, every x is 0 and nothing moves.
     */
    private void swipeLeft() {
        View pager = activity.findViewById(R.id.tutorial_viewpager);
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float[] xs = {pager.getWidth() * 0.8f, pager.getWidth() * 0.5f, pager.getWidth() * 0.2f};
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, xs[2], y, 0));
    }

    /**
     * The navigation indicators are ToggleButtons, and the checked one marks the page shown.
     */
    private boolean checked(int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void pagesFollowSwipesAndTheLastPageReturnsTheResult() {
        assertEquals("Tutorial", ((TextView) activity.findViewById(R.id.tutorial_title)).getText().toString());
        swipeLeft();
        assertTrue(checked(R.id.tutorial_navi2));
        assertFalse(checked(R.id.tutorial_navi1));
        // Three more swipes go from page 2 to page 5, which the test treats as the last page.
        for (int i = 0; i < 3; i++) swipeLeft();
        assertTrue(checked(R.id.tutorial_navi5));

        // findViewsWithText also matches plain TextViews with the same text, so only Buttons are
        // kept, and get(0) fails the test if none is found.
        ArrayList<View> start = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(start, app.getString(R.string.tutorial_start), View.FIND_VIEWS_WITH_TEXT);
        start.removeIf(view -> !(view instanceof Button));
        start.get(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void dialogCloseClosesIt() {
        // The DialogClose broadcast closes the tutorial once the main looper is idled.
        AppContext.broadcaster.sendBroadcast(new Intent("DialogClose"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
