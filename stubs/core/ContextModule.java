/*
 * Stand-in for a dependency-injection module that provides the context.
 */
package core;

import android.content.Context;

public final class ContextModule {
    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
