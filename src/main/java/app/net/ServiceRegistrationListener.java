/*
 * Receives NsdManager registration callbacks for one ServiceRegistrar. A successful registration
 * copies the granted name into the owner; every other callback only logs.
 */
package app.net;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import app.log.Logger2;

public final class ServiceRegistrationListener implements NsdManager.RegistrationListener {
	public final ServiceRegistrar owner;

	public ServiceRegistrationListener(ServiceRegistrar owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceRegistered(NsdServiceInfo info) {
		// The system may rename a service on a name conflict, so the owner keeps the name reported
		// here instead of the one it requested.
		owner.serviceName = info.getServiceName();
		Logger2.debug("Service registered: %s", owner.serviceName);
	}

	@Override
	public final void onRegistrationFailed(NsdServiceInfo inf, int code) {
		Logger2.debug("Service registration failed: %s", code);
	}

	@Override
	public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
		Logger2.debug("Service unregistered: %s", serviceInfo.getServiceName());
	}

	@Override
	public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
		Logger2.debug("Service unregistration failed: %s", errorCode);
	}
}
