/*
 * Delivers a stored Typeface to a font callback when run, so the successful result can be posted
 * as a task.
 */
package font;

import android.graphics.Typeface;

public final class TypefaceRunnable implements Runnable {
    public final FontResources.Callback mFontCallback;
    public final Typeface mTypeface;

    public TypefaceRunnable(FontResources.Callback callback, Typeface typeface) {
        this.mFontCallback = callback;
        this.mTypeface = typeface;
    }

    @Override
    public final void run() {
        this.mFontCallback.deliverTypeface(this.mTypeface);
    }
}
