/*
 * Shows a popup grid of icon buttons anchored at a position given in the intent and returns the
 * chosen drawable's resource id. The intent must carry extras. shortcut_key and request_row_id are
 * copied into the result, which stays RESULT_CANCELED until an icon is tapped. Tapping the
 * background, or receiving a PopupClose broadcast through BroadcastHelper, closes the popup. The
 * receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import broadcast.BroadcastHelper;

public class IconListActivity extends Activity {
    public Intent resultIntent;
    public BroadcastReceiver closeReceiver;
    public String shortcutKey;
    public int requestRowId;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds immersive full-screen flags to the current UI flags instead of replacing them.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        setContentView(R.layout.view_toolbox_setting_icon_popup);

        shortcutKey = getIntent().getExtras().getString("shortcut_key");
        requestRowId = getIntent().getExtras().getInt("request_row_id");

        resultIntent = new Intent();
        resultIntent.putExtra("shortcut_key", shortcutKey);
        resultIntent.putExtra("request_row_id", requestRowId);
        // Set up front, so finishing through the background tap or the broadcast still returns a
        // cancel that carries the key and row id.
        setResult(RESULT_CANCELED, resultIntent);

        final ConstraintLayout rootLayout;

        rootLayout = findViewById(R.id.view_icon_list);
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        });

        final ImageView corner;
        final GridLayout gridLayout;

        corner = findViewById(R.id.view_icon_list_corner);
        gridLayout = findViewById(R.id.image_grid_layout);

        final float startX, startY;

        startX = getIntent().getExtras().getInt("start_x");
        startY = getIntent().getExtras().getInt("start_y");

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")

                    @Override
                    public void onGlobalLayout() {
                        // Runs on every layout pass, because the listener is never removed. Sizes
                        // are known only after layout, so it centers the corner image on start_x,
                        // raises it 6 dp above start_y and places the grid directly below it.
                        corner.setX(startX - (corner.getWidth() >> 1));
                        corner.setY(startY - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
                        gridLayout.setY(corner.getY() + corner.getHeight());
                    }
                }
        );

        final int applyIconId;

        applyIconId = getIntent().getExtras().getInt("icon_id");
        // Each child's tag names a drawable, and getIdentifier turns that name into a resource id
        // (0 if there is none). The button whose id matches icon_id is shown as selected. The loop
        // counts from 1, hence position - 1.
        for (int position = 1; position <= gridLayout.getChildCount(); position++) {
            final ImageButton icon;
            final int identifier;

            icon = (ImageButton) gridLayout.getChildAt(position - 1);
            identifier = icon.getResources().getIdentifier((String) icon.getTag(), "drawable", getPackageName());

            if (identifier == applyIconId) {
                icon.setBackgroundResource(R.drawable.shape_icon_selected);
            }

            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each listener captures its own button's resolved id and returns it with
                    // RESULT_OK.
                    resultIntent.putExtra("icon_id", identifier);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
        }

        closeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };

        // Lets other screens close this popup by sending PopupClose; onDestroy removes the
        // receiver.
        BroadcastHelper.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("PopupClose"));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        BroadcastHelper.getInstance(this).unregisterReceiver(closeReceiver);
    }
}
