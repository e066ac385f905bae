/*
 * Stand-in for the Play Core app-update library's context provider: gives the module's context.
 */
package app.pending;

import support.InstanceProvider;

public final class ModuleProvider implements InstanceProvider {
    public final UpdateModule contextHolder;

    public ModuleProvider(UpdateModule contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public Object get() {
        return contextHolder.context;
    }
}
