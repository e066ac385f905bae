/*
 * Runs when the USB control socket connects. It writes a KeyExchange built from the stored
 * WIFI_MATCHING_KEY preference, or 0 when the key is unset.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.IOException;

import app.message.KeyExchange;

import app.log.Logger2;

import app.core.AppContext;

public final class ControlSocketHandler implements ConnectionManager.SocketCallback {
	@Override
	public final void onConnected(DataOutputStream stream) throws IOException {
		Logger2.debug("CTRL Socket connection established");
		stream.write(new KeyExchange(AppContext.config.preferences.getInt("WIFI_MATCHING_KEY", 0)).toBytes());
	}
}
