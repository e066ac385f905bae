/*
 * Keeps the NsdManager and the current registration listener so a network service registration can
 * be undone. serviceName is replaced by the name the system actually granted.
 */
package app.net;

import android.content.Context;
import android.net.nsd.NsdManager;

import app.log.Logger2;

public final class ServiceRegistrar {
	public final NsdManager nsdManager;
	public String serviceName = "EasyCanvas Android";
	public ServiceRegistrationListener registrationListener;

	public ServiceRegistrar(Context context) {
		this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
	}

	public final void unregister() {
		Logger2.info("NSD RegisterService Stop");
		ServiceRegistrationListener listener = registrationListener;
		if (listener != null) {
			try {
				nsdManager.unregisterService(listener);
			} catch (Exception e) {
				Logger2.error("NSD RegisterService Stop Failed : %s", e.getMessage());
			}
			// Cleared even when unregistering throws, so a second call does nothing.
			registrationListener = null;
		}
	}
}
