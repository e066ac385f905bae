/*
 * Checks KeyboardActivity, a picker that builds a key combination from presses on an on-screen
 * keyboard. After each press the activity broadcasts a "ShortcutValueStringChange" intent carrying
 * the combination's text and the row id. The test's receiver, registered through
 * AppContext.broadcaster before the activity is built and removed after each test, collects these
 * intents. Saving finishes the activity with the modifier byte and the key list. Pressing a key a
 * second time removes it, and at most six keys are kept.
 */
package com.jalvalio.bypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppContext;
import app.core.AssetReader;
import app.override.OverrideConfig;
import broadcast.BroadcastHelper;

@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {
    private KeyboardActivity activity;
    /**
     * Every preview intent received, in arrival order. press reads only the last one.
     */
    private final List<Intent> shown = new ArrayList<>();
    private final BroadcastReceiver preview = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            shown.add(intent);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        // The receiver is registered before the activity is built, so no preview from an early
        // press is missed.
        AppContext.broadcaster.registerReceiver(preview, new IntentFilter("ShortcutValueStringChange"));
        activity = Robolectric.buildActivity(KeyboardActivity.class,
                IconListActivityTest.pickerIntent(app, KeyboardActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        // Unregistering here stops one test's receiver from collecting intents in the next test.
        AppContext.broadcaster.unregisterReceiver(preview);
    }

    /** Presses the keys by their tags and returns the combination the last press showed. */
    private String press(String... tags) {
        // Keys are found by tag inside the keyboard layout, and each click is one press.
        for (String tag : tags) activity.findViewById(R.id.keyboard_layout).findViewWithTag(tag).performClick();
        // Running the main looper delivers the queued broadcasts before the list is read. Without
        // it, shown could be empty and get(size - 1) would throw.
        shadowOf(Looper.getMainLooper()).idle();
        Intent last = shown.get(shown.size() - 1);
        // Each preview must carry the row id that came in with the picker's extras.
        assertEquals(R.id.list_1, last.getIntExtra("request_row_id", 0));
        return last.getStringExtra("value_string");
    }

    @Test
    public void keysBuildTheCombinationShownLiveAndOkReturnsIt() {
        assertEquals("ctrl + s", press("KEYBOARD_MODIFIER_LEFT_CTRL", "KEYBOARD_KEY_S"));
        activity.findViewById(R.id.save_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // In the result, left ctrl is modifier bit 0x01 and S is key code 0x16, held in a list of
        // Byte.
        assertEquals(0x01, result.getByteExtra("modifier", (byte) 0));
        assertEquals(Arrays.asList((byte) 0x16), result.getSerializableExtra("keys"));
        assertEquals("shortcut1", result.getStringExtra("shortcut_key"));
    }

    @Test
    public void pressesToggleAndAtMostSixKeysAreKept() {
        // Trace: shift on, ctrl on, a added, b added, then a pressed again and removed. That
        // leaves ctrl + shift + b, with the modifiers named in a fixed order rather than the order
        // they were pressed.
        assertEquals("ctrl + shift + b", press("KEYBOARD_MODIFIER_LEFT_SHIFT", "KEYBOARD_MODIFIER_LEFT_CTRL",
                "KEYBOARD_KEY_A", "KEYBOARD_KEY_B", "KEYBOARD_KEY_A"));
        // Pressing shift and ctrl again turns both off, so only "b" is left.
        assertEquals("b", press("KEYBOARD_MODIFIER_LEFT_SHIFT", "KEYBOARD_MODIFIER_LEFT_CTRL"));
        // b plus c through h would make seven keys. h is not kept, since the list holds six at
        // most.
        assertEquals("b + c + d + e + f + g", press("KEYBOARD_KEY_C", "KEYBOARD_KEY_D", "KEYBOARD_KEY_E",
                "KEYBOARD_KEY_F", "KEYBOARD_KEY_G", "KEYBOARD_KEY_H"));
    }
}
