package app.pending;

import assets.Providers;
import support.InstanceProvider;

import app.message.TaskQueue;

public final class ComponentHolder {
	public final InstanceProvider component;

	public ComponentHolder(final UpdateModule billingController) {
		// Each provider is built from those created before it; all share this ModuleProvider and
		// are wrapped by Providers.cached.
		ModuleProvider moduleProvider = new ModuleProvider(billingController);
		InstanceProvider eventListener = Providers.cached(new ModuleFactory(moduleProvider, 1));
		InstanceProvider taskQueue = Providers.cached(new TaskQueue(moduleProvider, eventListener));
		InstanceProvider eventQueue = Providers.cached(new ModuleFactory(moduleProvider, 0));
		InstanceProvider i = Providers.cached(new UpdateManagerProvider(taskQueue,  eventQueue, moduleProvider, 0));
		this.component = Providers.cached(new ManagerFactory(i, 0));
	}

}
