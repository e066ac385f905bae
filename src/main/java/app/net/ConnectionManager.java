/*
 * Owns the socket threads for both links: a control socket and a data socket for USB, and the same
 * pair for Wi-Fi, each on a fixed port. startSockets needs protocolProcessor set first, and then
 * starts both control sockets with its read handler. When a data socket connects, its callback
 * broadcasts a CORE_STATE intent if that link is not yet marked complete in AppContext. It then
 * sends a connect-complete notification on that link, or an error message if the socket is gone.
 * getActiveSocket chooses which control socket to talk through.
 */
package app.net;

import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

import app.error.ErrorMessage;

import app.message.MessageId;
import app.message.NotificationMessage;
import app.protocol.ConnectionState;
import app.protocol.ProtocolType;

import app.log.Logger2;

import app.core.AppContext;
import app.data.DataCore;

public final class ConnectionManager {
	/**
	 * Runs when the Wi-Fi data socket connects. The stream argument is not used.
	 */
	public final SocketCallback netDataCallback = new SocketCallback() {
		@Override
		public void onConnected(DataOutputStream stream) {
			Logger2.debug("Net DATA Socket connection established");

			// Reads the field once, so the null check and the isConnected call see the same
			// object.
			SocketThread netDataSocket = ConnectionManager.this.netDataSocket;
			if (netDataSocket != null && netDataSocket.isConnected()) {
				// While the USB data socket is up but not yet complete, this waits for it, polling
				// every 500 ms; the USB side reports first. An interrupt stops the wait.
				while (dataSocket != null && dataSocket.isConnected() && AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE) {
					try {
						Logger2.debug("USB Connecting... wait");
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Logger2.error("Sleep error : " + e.getMessage());
						break;
					}
				}

				Logger2.error("Net DATA Socket Send Complete");
				// Only the broadcast depends on the Wi-Fi state; the connect-complete notification
				// goes out either way.
				if (AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE) {
					AppContext.broadcaster.sendBroadcast(new Intent("com.jalvalio.bypd.CORE_STATE")
						.putExtra("STATE", ConnectionState.SOCKET_CONNECT_COMPLETE)
						.putExtra("CONNECT_TYPE", ProtocolType.WIFI_PROTOCOL));
				}

				AppContext.dataCore.sendToWifi(new NotificationMessage(MessageId.BYPD_MESSAGE_ID_CONNECT_COMPLETE, 0).toBytes());
			} else {
				// The Wi-Fi data socket is missing or not connected, so ErrorMessage(2, 0) goes
				// through the general send path instead.
				AppContext.dataCore.sendMessage(new ErrorMessage(2, 0).toBytes());
			}
		}
	};
	/**
	 * Runs when the USB data socket connects. It does what the Wi-Fi callback does, for USB, with
	 * no waiting step.
	 */
	public final SocketCallback dataCallback = new SocketCallback() {
		@Override
		public void onConnected(DataOutputStream stream) {
			Logger2.debug("DATA Socket connection established");

			SocketThread dataSocket = ConnectionManager.this.dataSocket;
			if (dataSocket != null && dataSocket.isConnected()) {
				Logger2.error("DATA Socket Send Complete");
				if (AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE) {
					AppContext.broadcaster.sendBroadcast(new Intent("com.jalvalio.bypd.CORE_STATE")
						.putExtra("STATE", ConnectionState.SOCKET_CONNECT_COMPLETE)
						.putExtra("CONNECT_TYPE", ProtocolType.USB_PROTOCOL));
				}

				AppContext.dataCore.sendToUsb(new NotificationMessage(MessageId.BYPD_MESSAGE_ID_CONNECT_COMPLETE, 0).toBytes());
			} else {
				AppContext.dataCore.sendMessage(new ErrorMessage(2, 0).toBytes());
			}
		}
	};

	public final ControlSocketHandler controlHandler;
	public final NetControlSocketHandler netControlHandler;
	public final int dataPort;
	public final int controlPort;
	public final int netDataPort;
	public final int netControlPort;
	public SocketThread controlSocket;
	public SocketThread dataSocket;
	public SocketThread netDataSocket;
	public SocketThread netControlSocket;
	public DataCore protocolProcessor;

	public interface SocketCallback {
		void onConnected(DataOutputStream stream) throws IOException;
	}

	public ConnectionManager() {
		this.controlHandler = new ControlSocketHandler();
		// Every socket starts null; only startSockets creates the control sockets.
		this.controlSocket = this.dataSocket = this.netDataSocket = null;
		this.netControlHandler = new NetControlSocketHandler();
		this.netControlSocket = null;
		// Each Wi-Fi port is one above its USB counterpart: 51836 and 51837 for data, 51112 and
		// 51113 for control.
		this.dataPort = 51836;
		this.controlPort = 51112;
		this.netDataPort = 51837;
		this.netControlPort = 51113;
	}

	/**
	 * The readiness checks read AppContext.connectionManager, but the result comes from this
	 * instance's fields. Both control sockets are dereferenced without null checks, so
	 * startSockets must have run first.
	 */
	public final SocketThread getActiveSocket() {
		final ConnectionManager manager = AppContext.connectionManager;

		// if usb data connected then control use usb
		if (manager.isDataReady()) {
			return controlSocket;
		}

		// if wifi control/data both connected then control use wifi
		SocketThread managerDataSocket;
		if (manager.netControlSocket.isConnected() && (managerDataSocket = manager.netDataSocket) != null && managerDataSocket.isConnected()) {
			return netControlSocket;
		}

		// otherwise use whichever control socket is connected
		if (controlSocket.isConnected()) {
			return controlSocket;
		}

		if (netControlSocket.isConnected()) {
			return netControlSocket;
		}

		// Null when neither control socket is connected.
		return null;
	}

	public final boolean isDataReady() {
		// controlSocket must already exist; only dataSocket may be null.
		return controlSocket.isConnected() && dataSocket != null && dataSocket.isConnected();
	}

	/**
	 * Throws IOException before any socket is created if no DataCore has been registered.
	 */
	public final void startSockets() throws IOException {
		if (protocolProcessor == null) {
			Logger2.error("Protocol Processor(Parser) is not registered.");
			throw new IOException("PROTOCOL_PARSER_IS_NOT_REGISTERED_YET > protocol parser is not registered yet!");
		}

		// Each start resets the delayed frame count before the new sockets exist.
		AppContext.ffmpeg.resetDelayedFrameCount();
		controlSocket = new SocketThread(controlPort, SocketThread.Role.CONTROL);
		controlSocket.acceptor = controlHandler;
		controlSocket.readHandler = protocolProcessor.getReadHandler();
		protocolProcessor.controlSocket = this.controlSocket;
		// The acceptor and read handler are set before start, so the thread has them for its first
		// connection.
		this.controlSocket.start();

		// The Wi-Fi control socket shares the same read handler, so both links feed one processor.
		netControlSocket = new SocketThread(netControlPort, SocketThread.Role.NET_CONTROL);
		netControlSocket.acceptor = netControlHandler;
		netControlSocket.readHandler = protocolProcessor.getReadHandler();
		protocolProcessor.netControlSocket = this.netControlSocket;
		netControlSocket.start();
	}

	/**
	 * Stops every socket that exists, in the order Wi-Fi data, USB control, USB data, Wi-Fi
	 * control, and then stops the processor. The fields keep their references.
	 */
	public final void stopSockets() {
		SocketThread t;

		if ((t = netDataSocket) != null) {
			t.stopSocket();
		}

		if ((t = controlSocket) != null) {
			t.stopSocket();
		}

		if ((t = dataSocket) != null) {
			t.stopSocket();
		}

		if ((t = netControlSocket) != null) {
			t.stopSocket();
		}

		DataCore processor = protocolProcessor;
		if (processor != null) {
			processor.stop();
		}
	}
}
