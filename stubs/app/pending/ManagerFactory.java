/*
 * Stand-in for the Play Core app-update library's binding of the update manager type
 * (IntentLauncher) to its implementation.
 */
package app.pending;

import support.InstanceProvider;

public final class ManagerFactory implements InstanceProvider {
    private final InstanceProvider manager;

    public ManagerFactory(InstanceProvider manager, int kind) {
        this.manager = manager;
    }

    @Override
    public Object get() {
        return (IntentLauncher) manager.get();
    }
}
