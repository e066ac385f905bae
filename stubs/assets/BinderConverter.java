/*
 * Stand-in for Play Core's binder-to-interface converter.
 */
package assets;

import android.os.IBinder;

public interface BinderConverter {
    Object asInterface(IBinder binder);
}
