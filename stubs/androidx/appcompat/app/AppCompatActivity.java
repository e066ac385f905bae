/*
 * Stand-in for AppCompat's AppCompatActivity, which MainActivity and ScreenActivity extend: a
 * plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * It has no support action bar and does not reject non-AppCompat themes, as AppCompat's class
 * does.
 */
public class AppCompatActivity extends Activity {
}
