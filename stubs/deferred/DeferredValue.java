/*
 * Stand-in for Firebase's Deferred: a value provided later to its callbacks.
 */
package deferred;

import support.InstanceProvider;

public final class DeferredValue {
    private DeferredValue() {
    }

    /** Told when the value's provider is available. */
    public interface Callback {
        void onAvailable(InstanceProvider provider);
    }
}
