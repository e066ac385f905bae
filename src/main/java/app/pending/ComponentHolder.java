package app.pending;

import assets.Providers;
import assets.ValueProvider;

import app.message.TaskQueue;

public final class ComponentHolder {
	public final ValueProvider component;

	public ComponentHolder(final UpdateModule billingController) {
		// Each provider is built from those created before it; all share this ModuleProvider and
		// are wrapped by Providers.cached.
		ModuleProvider moduleProvider = new ModuleProvider(billingController);
		ValueProvider eventListener = Providers.cached(new ModuleFactory(moduleProvider, 1));
		ValueProvider taskQueue = Providers.cached(new TaskQueue(moduleProvider, eventListener));
		ValueProvider eventQueue = Providers.cached(new ModuleFactory(moduleProvider, 0));
		ValueProvider i = Providers.cached(new KeyboardKey(taskQueue,  eventQueue, moduleProvider, 0));
		this.component = Providers.cached(new ManagerFactory(i, 0));
	}

}
