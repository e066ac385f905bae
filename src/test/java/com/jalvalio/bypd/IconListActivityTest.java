/*
 * Checks IconListActivity as an icon picker. A click on a grid icon finishes the activity with
 * RESULT_OK and returns the chosen icon's id, together with the shortcut key and row id it was
 * given. Pressing back finishes it with RESULT_CANCELED but still returns the row id. The
 * pickerIntent helper builds the extras for this test and for KeyboardActivityTest. setUp fills
 * the static AppContext fields before it builds the activity.
 */
package com.jalvalio.bypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppContext;
import app.core.AssetReader;
import app.override.OverrideConfig;
import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class IconListActivityTest {
    private IconListActivity activity;

    /** The extras ToolBoxSettingActivity gives a picker for row 1. */
    static Intent pickerIntent(Context context, Class<?> picker) {
        // shortcut1 and R.id.list_1 are the values the tests expect to come back in the result.
        // The starting icon_id is icon_undo, which differs from the icon_copy picked later, so the
        // result shows the pick actually replaced it.
        return new Intent(context, picker).putExtra("start_x", 200).putExtra("start_y", 120)
                .putExtra("shortcut_key", "shortcut1").putExtra("request_row_id", R.id.list_1)
                .putExtra("icon_id", R.drawable.icon_undo);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        activity = Robolectric.buildActivity(IconListActivity.class, pickerIntent(app, IconListActivity.class)).setup().get();
    }

    @Test
    public void pickingAnIconReturnsItsId() {
        // Grid icons are looked up by tag, and the tag "icon_copy" is expected to answer with
        // R.drawable.icon_copy.
        activity.findViewById(R.id.image_grid_layout).findViewWithTag("icon_copy").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(R.drawable.icon_copy, result.getIntExtra("icon_id", 0));
        assertEquals("shortcut1", result.getStringExtra("shortcut_key"));
        // The row id passes through unchanged from the extras into the result.
        assertEquals(R.id.list_1, result.getIntExtra("request_row_id", 0));
    }

    @Test
    public void backReturnsCanceledWithTheRow() {
        // Pressing back counts as a cancel, not a pick, yet still sets a result intent.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Even on cancel the result intent is not null and holds request_row_id.
        assertEquals(R.id.list_1, shadowOf(activity).getResultIntent().getIntExtra("request_row_id", 0));
    }
}
