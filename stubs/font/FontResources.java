/*
 * Stand-in for AndroidX core's ResourcesCompat, as far as the font runnables use it: the font
 * callback.
 */
package font;

import android.graphics.Typeface;

public final class FontResources {
    private FontResources() {
    }

    /** Told the loaded typeface, or the reason it could not be loaded. */
    public interface Callback {
        void deliverTypeface(Typeface typeface);

        void deliverFailure(int reason);
    }
}
