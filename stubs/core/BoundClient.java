/*
 * Stand-in for a Play services client bound to a context with its options.
 */
package core;

import android.content.Context;

public final class BoundClient {
    public final Context context;
    public final ClientOptions options;

    public BoundClient(Context context, ClientOptions options) {
        this.context = context;
        this.options = options;
    }
}
