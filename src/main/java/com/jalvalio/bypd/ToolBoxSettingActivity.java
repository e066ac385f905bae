/*
 * Edits the eight shortcut rows on a working map taken from ShortcutStore, and publishes and saves
 * that map only on OK. Tapping a row's value opens KeyboardActivity (request 5001), and tapping
 * its icon opens IconListActivity (request 5000). Each picker gets the tap's anchor point, the
 * shortcut key and the row's view id, and pickerOpen allows only one picker at a time.
 * onActivityResult writes picked values into the map and redraws the row, while
 * "ShortcutValueStringChange" broadcasts update the row text live. A "DialogClose" broadcast
 * closes this screen and any open picker through "PopupClose".
 */
package com.jalvalio.bypd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import broadcast.BroadcastHelper;

import app.core.AppContext;
import core.ShortcutStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.protocol.ConnectionState;

public class ToolBoxSettingActivity extends Activity {

    /**
     * Refers to this activity from inside the anonymous listeners, where this would mean the
     * listener.
     */
    public ToolBoxSettingActivity activityContext;

    public String fromActivity;
    /**
     * Set in onPause so that onResume can tell a return from pause apart from the first start.
     */
    public boolean paused = false;
    /**
     * Working map keyed "shortcut1" to "shortcut8". Each value is a nested map whose "icon",
     * "modifier" and "keys" entries are replaced by the pickers' results.
     */
    public ConcurrentHashMap<String, Object> shortcutMap;

    /**
     * True from a picker launch until its result arrives, blocking a second picker in the
     * meantime.
     */
    public boolean pickerOpen = false;

    public BroadcastReceiver valueChangeReceiver;
    public BroadcastReceiver dialogCloseReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.view_toolbox_setting);

        ((TextView) findViewById(R.id.text_title)).setText(AppContext.getString("EC0177"));
        ((TextView) findViewById(R.id.reset_button)).setText(AppContext.getString("EC0024"));
        ((TextView) findViewById(R.id.ok_button)).setText(AppContext.getString("EC0003"));
        ((TextView) findViewById(R.id.cancel_button)).setText(AppContext.getString("EC0066"));

        Intent intent = getIntent();
        fromActivity = intent.getStringExtra("FROM_ACTIVITY");

        activityContext = this;
        // Reset and picker results change only this map until OK is pressed.
        shortcutMap = ShortcutStore.copy(ShortcutStore.shortcuts);

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the default RESULT_CANCELED, dropping every edit made to
                // shortcutMap.
                finish();
            }
        });
        Button resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the working map with defaults and redraws the text and icons of all
                // eight rows; nothing is published or saved until OK.
                shortcutMap = ShortcutStore.createDefaults();
                for (int i = 1; i <= 8; i++) {
                    // Row ids are looked up by the names list_1 to list_8, which the layout must
                    // define.
                    int rowId = activityContext.getResources().getIdentifier("list_" + i, "id", activityContext.getPackageName());
                    LinearLayout listRow = findViewById(rowId);
                    String shortcutKey = "shortcut" + i;
                    String valueStr = ShortcutStore.getValueString(shortcutMap, shortcutKey);
                    TextView shortcutValue = listRow.findViewById(R.id.list_shortcut_value);
                    shortcutValue.setText(valueStr);

                    ImageButton iconImageButton = listRow.findViewById(R.id.list_shortcut_icon);
                    int defaultIconId = (int) ShortcutStore.getIcon(shortcutMap, shortcutKey);
                    iconImageButton.setImageDrawable(activityContext.getDrawable(defaultIconId));
                }
            }
        });

        Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes a copy of the working map, then writes the store's map with Java
                // serialization to m_dict_shortcut in the private data directory. An IOException
                // is only printed, and the screen still closes with RESULT_OK.
                ShortcutStore.shortcuts = ShortcutStore.copy(shortcutMap);
                Context context = activityContext;

                File file = new File(context.getDir("data", Context.MODE_PRIVATE), "m_dict_shortcut");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    ObjectOutputStream objectOutputStream;
                    objectOutputStream = new ObjectOutputStream(fileOutputStream);

                    objectOutputStream.writeObject(ShortcutStore.shortcuts);
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                setResult(RESULT_OK);
                finish();
            }
        });

        // Fills each row and wires both pickers; rowId and shortcutKey are final so the listeners
        // can capture them.
        for (int i = 1; i <= 8; i++) {
            final int rowId = getResources().getIdentifier("list_" + i, "id", getPackageName());
            LinearLayout listRow = findViewById(rowId);
            TextView listIndex = listRow.findViewById(R.id.list_index);
            listIndex.setText(String.format(Locale.getDefault(), "%d", i));

            final String shortcutKey = "shortcut" + i;
            String valueStr = ShortcutStore.getValueString(shortcutMap, shortcutKey);
            TextView shortcutValue = listRow.findViewById(R.id.list_shortcut_value);
            shortcutValue.setText(valueStr);
            shortcutValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores the tap while any picker, of either kind, is open.
                    if (pickerOpen) {
                        return;
                    }

                    pickerOpen = true;
                    // Highlights the tapped value; onActivityResult restores the normal background
                    // whatever the result.
                    view.setBackground(activityContext.getDrawable(R.drawable.shape_shortcut_value_background_selected));
                    Intent intent = new Intent(activityContext, KeyboardActivity.class);
                    int[] iArr = new int[2];
                    view.getLocationOnScreen(iArr);

                    // The anchor is the bottom centre of the tapped view in screen pixels. A view
                    // at (100, 300) that is 200 wide and 50 high gives (200, 350).
                    int startX = iArr[0] + (view.getWidth() >> 1);
                    int startY = iArr[1] + view.getHeight();

                    intent.putExtra("start_x", startX);
                    intent.putExtra("start_y", startY);
                    intent.putExtra("shortcut_key", shortcutKey);
                    // The row's view id comes back in the result so the handler can find the row.
                    intent.putExtra("request_row_id", rowId);
                    startActivityForResult(intent, 5001);
                }
            });

            final ImageButton iconImageButton = listRow.findViewById(R.id.list_shortcut_icon);
            int iconId = (int) ShortcutStore.getIcon(shortcutMap, shortcutKey);
            iconImageButton.setImageDrawable(getDrawable(iconId));
            iconImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pickerOpen) {
                        return;
                    }

                    pickerOpen = true;
                    view.setBackground(activityContext.getDrawable(R.drawable.shape_icon_background_selected));
                    Intent intent = new Intent(activityContext, IconListActivity.class);
                    int[] iArr = new int[2];
                    view.getLocationOnScreen(iArr);

                    int startX = iArr[0] + (view.getWidth() >> 1);
                    int startY = iArr[1] + view.getHeight();

                    intent.putExtra("start_x", startX);
                    intent.putExtra("start_y", startY);
                    intent.putExtra("shortcut_key", shortcutKey);
                    intent.putExtra("request_row_id", rowId);
                    intent.putExtra("icon_id", (int) ShortcutStore.getIcon(shortcutMap, shortcutKey));
                    startActivityForResult(intent, 5000);
                }
            });
        }

        // Live preview from KeyboardActivity: finds the row by its view id and sets only its text.
        // shortcutMap is untouched until the picker's result arrives.
        valueChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int requestRowId = intent.getExtras().getInt("request_row_id");
                String valueStr = intent.getExtras().getString("value_string");
                LinearLayout listLayout = findViewById(requestRowId);
                TextView valueTextView = listLayout.findViewById(R.id.list_shortcut_value);
                valueTextView.setText(valueStr);
            }
        };
        BroadcastHelper.getInstance(this).registerReceiver(valueChangeReceiver, new IntentFilter("ShortcutValueStringChange"));

        // Closes any open picker through "PopupClose" before finishing this screen.
        dialogCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast(new Intent("PopupClose"));
                finish();
            }
        };
        BroadcastHelper.getInstance(this).registerReceiver(dialogCloseReceiver, new IntentFilter("DialogClose"));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches clear pickerOpen and restore the highlight on any result; the map changes
        // only on RESULT_OK.
        if (requestCode == 5000) {
            pickerOpen = false;
            // Throws NullPointerException when the result has no extras.
            Objects.requireNonNull(data.getExtras());
            String shortcutKey = data.getExtras().getString("shortcut_key");

            int requestRowId = data.getExtras().getInt("request_row_id");
            LinearLayout listRow = findViewById(requestRowId);
            ImageButton iconImageButton = listRow.findViewById(R.id.list_shortcut_icon);
            iconImageButton.setBackground(getDrawable(R.drawable.shape_icon_background));
            if (resultCode == RESULT_OK) {
                int iconId = data.getExtras().getInt("icon_id");
                // Stores the icon id in the row's nested map and shows the new drawable.
                ConcurrentHashMap<String, Object> shortcut = (ConcurrentHashMap<String, Object>) shortcutMap.get(shortcutKey);
                shortcut.put("icon", iconId);
                iconImageButton.setImageDrawable(getDrawable(iconId));
            }
        } else if (requestCode == 5001) {
            pickerOpen = false;
            String shortcutKey = data.getExtras().getString("shortcut_key");

            int requestRowId = data.getExtras().getInt("request_row_id");
            LinearLayout listRow = findViewById(requestRowId);
            TextView valueTextView = listRow.findViewById(R.id.list_shortcut_value);
            valueTextView.setBackground(getDrawable(R.drawable.shape_shortcut_value_background));

            if (resultCode == RESULT_OK) {
                byte modifier = data.getExtras().getByte("modifier");
                ArrayList<Byte> keysList = (ArrayList) data.getExtras().getSerializable("keys");
                // Keys are stored as a fixed 6-byte array padded with 0, so the list [4, 5]
                // becomes {4, 5, 0, 0, 0, 0}. KeyboardActivity caps the list at six, so the list
                // always fits.
                byte[] keys = new byte[6];
                for (int i = 0; i < keysList.size(); i++) {
                    keys[i] = keysList.get(i);
                }

                ConcurrentHashMap<String, Object> shortcut = (ConcurrentHashMap<String, Object>) shortcutMap.get(shortcutKey);
                shortcut.put("modifier", modifier);
                shortcut.put("keys", keys);
            }
            // Redraws from the map on every result. A cancel replaces any previewed text with the
            // saved value, and a save shows the map's form of the new value.
            valueTextView.setText(ShortcutStore.getValueString(shortcutMap, shortcutKey));
        }

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches outside the window are reported as not handled; every other touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with both registrations in onCreate.
        BroadcastHelper.getInstance(this).unregisterReceiver(valueChangeReceiver);
        BroadcastHelper.getInstance(this).unregisterReceiver(dialogCloseReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Applies only on a return from pause when the screen was launched from ScreenActivity. If
        // neither the USB nor the Wi-Fi state is SOCKET_CONNECT_COMPLETE, the screen closes.
        if (paused && Objects.equals(fromActivity, "ScreenActivity")) {
            if (AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE && AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE) {
                finish();
            }
        }
        paused = false;
    }
}
