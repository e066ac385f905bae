/*
 * Stand-in for the dependency-injection library's provider helpers: cached() makes the given
 * provider's instance once and hands that one out after.
 */
package assets;

import support.InstanceProvider;

public final class Providers {
    private Providers() {
    }

    public static InstanceProvider cached(final InstanceProvider provider) {
        return new InstanceProvider() {
            private Object instance;
            private boolean made;

            @Override
            public synchronized Object get() {
                if (!made) {
                    instance = provider.get();
                    made = true;
                }
                return instance;
            }
        };
    }
}
