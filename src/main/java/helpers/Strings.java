/*
 * Sets a title from the app's keyed string lookup and returns a view found under a root.
 */
package helpers;

import android.view.View;
import android.widget.TextView;

import app.core.AppContext;

/**
 * Small text helpers shared by the screens.
 */
public final class Strings {
    private Strings() {
    }

    /**
     * Sets the title to the code-keyed text and returns the root's view with the given id.
     */
    public static View setTextAndFindView(String key, TextView title, View root, int id) {
        title.setText(AppContext.getString(key));
        // findViewById returns null when the root has no view with that id, and that null is
        // passed straight back.
        return root.findViewById(id);
    }
}
