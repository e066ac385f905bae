/*
 * Stand-in for AppCompat's AppCompatActivity (its shrunk name e.d), which MainActivity and
 * ScreenActivity extend: a plain Activity.
 */
package e;

import android.app.Activity;

public class d extends Activity {
}
