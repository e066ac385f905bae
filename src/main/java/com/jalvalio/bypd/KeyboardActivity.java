/*
 * Shows an on-screen keyboard popup for building one shortcut. Modifier keys toggle bits in a byte
 * mask, and other keys toggle in and out of an ordered list of at most six. Each tap broadcasts
 * the combined text with the caller's row id. Save returns the mask and the list with RESULT_OK,
 * while the cancel button or a background tap returns RESULT_CANCELED.
 */
package com.jalvalio.bypd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import broadcast.BroadcastHelper;

import java.util.ArrayList;

import app.protocol.KeyboardKey;

public class KeyboardActivity extends Activity {

    /**
     * Reused by every exit path, so each result carries the shortcut key and the row id.
     */
    public Intent resultIntent;

    public String shortcutKey;
    /**
     * View id of the caller's row, echoed in results and broadcasts so the caller can find the
     * row.
     */
    public int requestRowId;

    public byte modifier;
    public ArrayList<Byte> keys;

    public BroadcastReceiver closeReceiver;

    public final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED, resultIntent);
            finish();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.view_window_keyboard);

        shortcutKey = getIntent().getExtras().getString("shortcut_key");
        requestRowId = getIntent().getExtras().getInt("request_row_id");

        resultIntent = new Intent();
        resultIntent.putExtra("shortcut_key", shortcutKey);
        resultIntent.putExtra("request_row_id", requestRowId);
        // Default result so that any other way of closing still returns the row data
        setResult(RESULT_CANCELED, resultIntent);

        // The selection always starts empty; it is not loaded from the shortcut's current value.
        modifier = 0;
        keys = new ArrayList<>();

        final ConstraintLayout rootView = findViewById(R.id.view_keyboard);
        rootView.setOnClickListener(cancelClickListener);

        findViewById(R.id.cancel_button).setOnClickListener(cancelClickListener);
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultIntent.putExtra("modifier", modifier);
                resultIntent.putExtra("keys", keys);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        final ImageView corner = findViewById(R.id.view_icon_list_corner);
        final LinearLayout keyboardLayout = findViewById(R.id.keyboard_layout);

        // Anchor point in screen pixels, sent as int extras; a missing extra reads as 0.
        final float startX = getIntent().getExtras().getInt("start_x");
        final float startY = getIntent().getExtras().getInt("start_y");

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // View sizes are known only after layout, so placement runs here and repeats on each
        // layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Centres the pointer image on the anchor: startX 500 and a 40 px wide pointer
                // give cornerX 480.
                float cornerX = startX - (corner.getWidth() >> 1);
                corner.setX(cornerX);

                // 6 dp converted to pixels for this screen, e.g. 12 px at density 2, so the
                // pointer's top sits that far above startY.
                int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                float cornerY = startY - offset;
                corner.setY(cornerY);

                float keyboardY = corner.getY() + corner.getHeight();
                keyboardLayout.setY(keyboardY);
            }
        });

        // Finishes without a new setResult, so the caller gets the cancelled result that was set
        // earlier.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        BroadcastHelper.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("PopupClose"));
    }

    /**
     * Handles key taps; the view's tag must be the exact name of a KeyboardKey constant, or
     * valueOf throws.
     */
    public void onClickKey(View view) {
        KeyboardKey k = KeyboardKey.valueOf(view.getTag().toString());

        if (k == KeyboardKey.KEYBOARD_MODIFIER_LEFT_SHIFT || k == KeyboardKey.KEYBOARD_MODIFIER_WINDOW_KEY || k == KeyboardKey.KEYBOARD_MODIFIER_LEFT_CTRL || k == KeyboardKey.KEYBOARD_MODIFIER_LEFT_ALT || k == KeyboardKey.KEYBOARD_MODIFIER_RIGHT_ALT) {
            // XOR toggles the key's bits: tapping the same modifier twice takes the mask from 0 to
            // k.value and back to 0.
            modifier ^= k.value;
        } else {
            boolean toAdd = true;

            Byte foundKey = null;
            for (Byte b : keys) {
                if (b.equals(k.value)) {
                    foundKey = b;
                    toAdd = false;
                    break;
                }
            }

            if (toAdd) {
                // A seventh distinct key is ignored, so the list never holds more than six keys.
                if (keys.size() < 6) {
                    keys.add(k.value);
                }
            } else {
                // remove(Object) drops the matching element rather than removing by index.
                keys.remove(foundKey);
            }
        }

        // Rebuilds the whole text from the current state: the modifier text, then " + " only when
        // both parts are non-empty, then the key text. For example, M and K give "M + K", and M
        // alone gives "M".
        String modifiersStr = KeyboardKey.modifiersToString(modifier);
        byte[] keysArr = new byte[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            keysArr[i] = keys.get(i);
        }
        String keysStr = KeyboardKey.keysToString(keysArr);

        String result = modifiersStr;
        if (!result.equals("") && keysArr.length != 0) {
            result += " + ";
        }
        result += keysStr;

        // Lets the caller show the text live, before the user saves.
        Intent intent = new Intent("ShortcutValueStringChange");
        intent.putExtra("request_row_id", requestRowId);
        intent.putExtra("value_string", result);
        BroadcastHelper.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();

        BroadcastHelper.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
