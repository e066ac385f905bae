/*
 * Builds a provider graph from the given module, where each Providers.cached provider feeds the
 * next. component ends as a ManagerFactory over the update manager provider.
 */
package app.pending;

import assets.Providers;
import support.InstanceProvider;

import app.message.TaskQueue;

public final class ComponentHolder {
	public final InstanceProvider component;

	public ComponentHolder(final UpdateModule module) {
		ModuleProvider moduleProvider = new ModuleProvider(module);
		InstanceProvider serviceConfig = Providers.cached(new ModuleFactory(moduleProvider, 1));
		InstanceProvider serviceClient = Providers.cached(new TaskQueue(moduleProvider, serviceConfig));
		InstanceProvider listenerRegistry = Providers.cached(new ModuleFactory(moduleProvider, 0));
		InstanceProvider updateManager = Providers.cached(new UpdateManagerProvider(serviceClient,  listenerRegistry, moduleProvider, 0));
		this.component = Providers.cached(new ManagerFactory(updateManager, 0));
	}

}
