/*
 * Robolectric tests of the shortcut settings screen. Each test starts the screen with fresh shared
 * state. It edits row 1 through the keyboard and icon pickers by capturing the intents the screen
 * starts and feeding results back. It then checks what OK, Cancel or the DialogClose broadcast
 * does.
 */
package com.jalvalio.bypd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import app.core.AppContext;
import app.core.AssetReader;
import app.override.OverrideConfig;
import broadcast.BroadcastHelper;
import core.ButtonIcons;
import core.ShortcutStore;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxSettingActivityTest {
    private Application app;
    private ToolBoxSettingActivity activity;

    /**
     * The AppContext statics and ShortcutStore.shortcuts are shared state that the activity reads
     * while it is created, so they are set before it is built. Resetting the shortcuts to the
     * defaults keeps one test's edits from reaching the next.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        ShortcutStore.shortcuts = ShortcutStore.createDefaults();
        // as ScreenActivity's settings button starts it (request 4000)
        Intent intent = new Intent(app, ToolBoxSettingActivity.class).putExtra("FROM_ACTIVITY", "ScreenActivity");
        // setup() takes the activity through create, start and resume, so its rows are filled
        // before any test reads them.
        activity = Robolectric.buildActivity(ToolBoxSettingActivity.class, intent).setup().get();
    }

    /**
     * Every row holds a view with the same inner id, so the lookup starts from the row to get that
     * row's own value.
     */
    private TextView value(int rowId) {
        return activity.findViewById(rowId).findViewById(R.id.list_shortcut_value);
    }

    /** Opens the keyboard for row 1 and gives back ctrl + shift + a, as KeyboardActivity's OK does. */
    private void recordCtrlShiftAOnRow1() {
        value(R.id.list_1).performClick();
        // Robolectric records the started intent instead of launching KeyboardActivity, so the
        // test checks its request code and extras and then plays the picker itself.
        ShadowActivity.IntentForResult keyboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, keyboard.requestCode);
        assertEquals(KeyboardActivity.class.getName(), keyboard.intent.getComponent().getClassName());
        assertEquals("shortcut1", keyboard.intent.getStringExtra("shortcut_key"));
        assertEquals(R.id.list_1, keyboard.intent.getIntExtra("request_row_id", 0));
        assertTrue(keyboard.intent.hasExtra("start_x") && keyboard.intent.hasExtra("start_y"));
        // The activity shows modifier 0x03 with key 0x04 as ctrl + shift + a. The key and row id
        // are echoed back so it knows which row to update.
        Intent result = new Intent()
                .putExtra("shortcut_key", "shortcut1").putExtra("request_row_id", R.id.list_1)
                .putExtra("modifier", (byte) 0x03).putExtra("keys", new ArrayList<>(Arrays.asList((byte) 0x04)));
        // Delivers the result to the activity's result handling, as if the keyboard had finished
        // with OK.
        shadowOf(activity).receiveResult(keyboard.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void editsRowsThroughThePickersAndSavesThemToTheShortcutFile() throws Exception {
        // These are the createDefaults values: row 1 is ctrl + z and row 3 is b.
        assertEquals("ctrl + z", value(R.id.list_1).getText().toString());
        assertEquals("b", value(R.id.list_3).getText().toString());

        recordCtrlShiftAOnRow1();
        assertEquals("ctrl + shift + a", value(R.id.list_1).getText().toString());

        activity.findViewById(R.id.list_1).findViewById(R.id.list_shortcut_icon).performClick();
        ShadowActivity.IntentForResult icons = shadowOf(activity).getNextStartedActivityForResult();
        // The icon picker uses request 5000 and is handed the row's current icon.
        assertEquals(5000, icons.requestCode);
        assertEquals(IconListActivity.class.getName(), icons.intent.getComponent().getClassName());
        assertEquals(R.drawable.icon_undo, icons.intent.getIntExtra("icon_id", 0));
        shadowOf(activity).receiveResult(icons.intent, Activity.RESULT_OK, new Intent()
                .putExtra("shortcut_key", "shortcut1").putExtra("request_row_id", R.id.list_1)
                .putExtra("icon_id", R.drawable.icon_copy));

        // OK both saves the table and finishes with RESULT_OK, and the saved icon is then visible
        // through ButtonIcons.
        activity.findViewById(R.id.ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the toolbox of the remote screen reads the saved icons
        assertEquals(R.drawable.icon_copy, (int) ButtonIcons.lookup(ButtonIcons.ICONS, "shortcut1"));

        // read back as ScreenActivity reads the file
        File file = new File(app.getDir("data", Context.MODE_PRIVATE), "m_dict_shortcut");
        // The file holds one serialized ConcurrentHashMap. Row 2 was never edited yet keeps its
        // default ctrl + y, so the whole table is written, not only the changed row.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            @SuppressWarnings("unchecked")
            ConcurrentHashMap<String, Object> saved = (ConcurrentHashMap<String, Object>) in.readObject();
            assertEquals("ctrl + shift + a", ShortcutStore.getValueString(saved, "shortcut1"));
            assertEquals(R.drawable.icon_copy, ShortcutStore.getIcon(saved, "shortcut1"));
            assertEquals("ctrl + y", ShortcutStore.getValueString(saved, "shortcut2"));
        }
    }

    @Test
    public void cancelDiscardsTheEdits() {
        recordCtrlShiftAOnRow1();
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("ctrl + z", ShortcutStore.getValueString(ShortcutStore.shortcuts, "shortcut1"));
    }

    @Test
    public void dialogCloseClosesTheScreenAndItsPickers() {
        // Opening row 2's keyboard and a separate icon list gives three open screens for the one
        // broadcast to close.
        value(R.id.list_2).performClick();
        Intent keyboardIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        KeyboardActivity keyboard = Robolectric.buildActivity(KeyboardActivity.class, keyboardIntent).setup().get();
        IconListActivity icons = Robolectric.buildActivity(IconListActivity.class,
                IconListActivityTest.pickerIntent(app, IconListActivity.class)).setup().get();

        AppContext.broadcaster.sendBroadcast(new Intent("DialogClose"));
        // Idling the main looper lets any posted broadcast delivery run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(keyboard.isFinishing());
        assertTrue(icons.isFinishing());
        // Even when closed by the broadcast, the keyboard leaves a result naming the shortcut key
        // of the row it was opened for.
        assertEquals("shortcut2", shadowOf(keyboard).getResultIntent().getStringExtra("shortcut_key"));
    }
}
