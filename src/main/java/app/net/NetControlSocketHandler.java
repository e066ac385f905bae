/*
 * Runs when the Wi-Fi control socket connects and writes the same KeyExchange as the USB handler:
 * the WIFI_MATCHING_KEY preference, or 0 when unset.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.IOException;

import app.message.KeyExchange;

import app.log.Logger2;

import app.core.AppContext;

public final class NetControlSocketHandler implements ConnectionManager.SocketCallback {
	@Override
	public final void onConnected(DataOutputStream stream) throws IOException {
		Logger2.debug("Net CTRL Socket connection established");
		stream.write(new KeyExchange(AppContext.config.preferences.getInt("WIFI_MATCHING_KEY", 0)).toBytes());
	}
}
