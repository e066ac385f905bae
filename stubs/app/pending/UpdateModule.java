/*
 * Stand-in for the Play Core app-update library's module: holds the context the update
 * component is built from.
 */
package app.pending;

import android.content.Context;

public final class UpdateModule {
    public final Context context;

    public UpdateModule(Context context) {
        this.context = context;
    }
}
