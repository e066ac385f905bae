/*
 * Stand-in for the Play Core app-update library's module factories: kind 1 gives the update
 * service's configuration, kind 0 the registry of install-state listeners.
 */
package app.pending;

import android.content.Context;

import support.InstanceProvider;
import support.TaskRegistry;

public final class ModuleFactory implements InstanceProvider {
    private final ModuleProvider module;
    private final int kind;

    public ModuleFactory(ModuleProvider module, int kind) {
        this.module = module;
        this.kind = kind;
    }

    @Override
    public Object get() {
        if (kind == 1) return new ServiceConfig(((Context) module.get()).getPackageName());
        return new TaskRegistry();
    }
}
