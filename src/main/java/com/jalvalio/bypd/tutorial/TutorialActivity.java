/*
 * Full-screen tutorial pager with five toggle buttons acting as a page indicator. Page changes
 * move the checked state between the buttons. The buttons themselves consume touches so they
 * cannot be toggled by hand, and selectPage lets other code jump between pages. A "DialogClose"
 * broadcast finishes the activity; it is registered in onCreate and unregistered in onDestroy.
 * Back is ignored, and when opened from ScreenActivity the activity closes on resume if neither
 * the USB nor the Wi-Fi state is SOCKET_CONNECT_COMPLETE.
 */
package com.jalvalio.bypd.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.jalvalio.bypd.R;

import app.protocol.ConnectionState;
import pager.TutorialPagerAdapter;
import app.core.AppContext;

import java.util.Objects;

public class TutorialActivity extends FragmentActivity {
    public String fromActivity;
    public ViewPager2 viewPager;
    public ToggleButton currentNavButton;
    public BroadcastReceiver dialogCloseReceiver;
    public boolean wasPaused = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();
        // Immersive flags are added to the existing ones, before super.onCreate.
        int ui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | ui);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        Intent intent = getIntent();
        // May be null; onResume compares it with Objects.equals, so null simply skips the
        // connection check.
        fromActivity = intent.getStringExtra("FROM_ACTIVITY");

        {
            TextView title = findViewById(R.id.tutorial_title);
            title.setText(AppContext.getString("EC0120"));
        }

        // Matches the adapter's first page, index 0.
        currentNavButton = findViewById(R.id.tutorial_navi1);
        currentNavButton.setChecked(true);

        viewPager = findViewById(R.id.tutorial_viewpager);

        TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps up to three pages on each side alive, so nearby tutorial pages are not recreated
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Swiping is disabled while a page is settling, so a new swipe cannot start until
                // the previous one has snapped.
                viewPager.setUserInputEnabled(state != ViewPager2.SCROLL_STATE_SETTLING);
            }

            @Override
            public void onPageSelected(int position) {
                // Defaults to the current button, so a position outside 0–4 unchecks and then
                // rechecks the same button.
                ToggleButton navigationButton = currentNavButton;
                switch (position + 1) {
                    case 1:
                        navigationButton = findViewById(R.id.tutorial_navi1);
                        break;
                    case 2:
                        navigationButton = findViewById(R.id.tutorial_navi2);
                        break;
                    case 3:
                        navigationButton = findViewById(R.id.tutorial_navi3);
                        break;
                    case 4:
                        navigationButton = findViewById(R.id.tutorial_navi4);
                        break;
                    case 5:
                        navigationButton = findViewById(R.id.tutorial_navi5);
                        break;
                }
                currentNavButton.setChecked(false);
                currentNavButton = navigationButton;
                navigationButton.setChecked(true);
            }
        });
        dialogCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        AppContext.broadcaster.registerReceiver(dialogCloseReceiver, new IntentFilter("DialogClose"));
        TouchConsumer consumer = new TouchConsumer();
        {
            findViewById(R.id.tutorial_navi1).setOnTouchListener(consumer);
            findViewById(R.id.tutorial_navi2).setOnTouchListener(consumer);
            findViewById(R.id.tutorial_navi3).setOnTouchListener(consumer);
            findViewById(R.id.tutorial_navi4).setOnTouchListener(consumer);
            findViewById(R.id.tutorial_navi5).setOnTouchListener(consumer);
        }
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppContext.broadcaster.unregisterReceiver(dialogCloseReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Lets onResume tell a return from the background apart from the first resume after
        // onCreate.
        wasPaused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (wasPaused && Objects.equals(fromActivity, "ScreenActivity")) {
            if (AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE && AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE) {
                finish();
            }
        }
        wasPaused = false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch except ACTION_OUTSIDE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Pages 1–4 map to indices 0–3, and any other value, including 0 or a negative number, selects
     * the last index, 4.
     */
    public final void selectPage(int pageNo) {
        int pageIndex = 0;
        switch (pageNo) {
            case 1:
                pageIndex = 0;
                break;
            case 2:
                pageIndex = 1;
                break;
            case 3:
                pageIndex = 2;
                break;
            case 4:
                pageIndex = 3;
                break;
            default:
                pageIndex = 4;
                break;
        }
        viewPager.setCurrentItem(pageIndex);
    }
}
