/*
 * BroadcastReceiver that reacts to socket connect and disconnect broadcasts. It logs any
 * IOException extra. For the CORE_STATE action it reads transport type, state and disconnect
 * reason, using defaults when extras are missing, and records the state in AppContext. On connect
 * it starts a keep-alive timer and, unless both transports are connected, a frame-count timer and
 * a bus event. On disconnect it either shuts everything down when neither transport is connected,
 * or rebuilds the control socket of the transport that dropped.
 */
package app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Optional;
import java.util.Timer;

import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import app.protocol.FrameCountTask;
import app.protocol.FrameQueueCounter;
import app.protocol.KeepAliveMonitor;
import app.protocol.KeepAliveTask;
import app.protocol.ProtocolType;
import org.greenrobot.eventbus.EventBus;
import app.log.Logger2;
import app.core.AppContext;
import app.net.ByteBufferPool;
import app.net.ConnectionManager;
import app.net.SocketThread;
import app.data.DataCore;

/**
 * 소켓 연결/종료 감지시 브로드 캐스트 이벤트 받는 리시버
 * ***/
public final class CoreStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context , Intent intent ){
		String action = intent.getAction();
		// A broadcast with no action is ignored before any extras are read.
		if (action == null){
			Logger2.warn("null Action. ignore it");
			return;
		}

		// The exception is optional and stays in scope for the disconnect branch, which posts it
		// on the event bus. An extra of another type under this key would fail the cast.
		final IOException e = (IOException) Optional.ofNullable(intent.getExtras())
				.map(bundle -> bundle.get("IOException"))
				.orElse(null);
		if (e != null) {
			Throwable t = e.getCause();
			Logger2.error("[ %s ] %s", e.getMessage(), (t != null) ? t.getMessage() : "N/A");
		}

		// compareTo returning 0 means an exact match. Other actions only get the exception logging
		// above.
		if(0 == action.compareTo("com.jalvalio.bypd.CORE_STATE")) {
			ProtocolType type = (ProtocolType) Optional.ofNullable(intent.getExtras())
					.map(bundle -> bundle.get("CONNECT_TYPE"))
					.orElse(ProtocolType.ALL);
			ConnectionState state = (ConnectionState) Optional.ofNullable(intent.getExtras())
					.map(bundle -> bundle.get("STATE"))
					.orElse(ConnectionState.NONE);
			// ConnectionState is an enum, so the reason is stored on the shared constant itself
			// and is seen by every other holder of that constant.
			state.disconnectReason = (ConnectionState.DisconnectReason)
					Optional.ofNullable(intent.getExtras())
							.map(bundle -> bundle.get("SUB_STATE"))
							.orElse(ConnectionState.DisconnectReason.NONE);

			// USB updates only usbState and WIFI updates only wifiState. Any other type, such as
			// the ALL default, updates both.
			if (type == ProtocolType.USB_PROTOCOL)
				AppContext.usbState = state;
			else {
				if (type != ProtocolType.WIFI_PROTOCOL)
					AppContext.usbState = state;
				AppContext.wifiState = state;
			}
			Logger2.debug("Connect Type : %s, enter id : %s", type, state);
			// Other states do nothing.
			switch (state) {
				case SOCKET_CONNECT_COMPLETE: {
					// A keep-alive monitor is created once per transport, registered in the stream
					// hub, and reused on later connects. Any type but USB, such as ALL, takes the
					// Wi-Fi monitor, as the state update above takes wifiState.
					KeepAliveMonitor m = null;
					if (type == ProtocolType.USB_PROTOCOL) {
						if (AppContext.usbMonitor == null) {
							KeepAliveMonitor created = new KeepAliveMonitor(type);
							AppContext.usbMonitor = created;
							DataCore hub = AppContext.dataCore;
							if (type == ProtocolType.USB_PROTOCOL)
								hub.usbKeepAlive = created;
							else
								hub.wifiKeepAlive = created;
						}
						m = AppContext.usbMonitor;
					} else {
						if (AppContext.wifiMonitor == null) {
							KeepAliveMonitor created = new KeepAliveMonitor(type);
							AppContext.wifiMonitor = created;
							DataCore hub = AppContext.dataCore;
							if (type == ProtocolType.USB_PROTOCOL)
								hub.usbKeepAlive = created;
							else
								hub.wifiKeepAlive = created;
						}
						m = AppContext.wifiMonitor;
					}
					// A new Timer is made on each connect. KeepAliveTask first runs after
					// timeoutMs and then repeats every timeoutMs after each run.
					m.timer = new Timer();
					m.timer.schedule(new KeepAliveTask(m), m.timeoutMs, m.timeoutMs);
					// This block is skipped only when both transports are connected. For example,
					// USB completing while Wi-Fi is NONE starts the frame counter and posts the
					// event. A second completion that makes both connected skips it.
					if((AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE) ||
							(AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE)) {
						FrameQueueCounter m_q = AppContext.frameQueueCounter;
						Logger2.debug("FrameQueueCountTimer started >>");
						m_q.timer = new Timer();
						m_q.timer.scheduleAtFixedRate(new FrameCountTask(m_q), m_q.periodMs, m_q.periodMs);
						EventBus.getDefault().post(new BusMessage(BusEvent.EVENT_BUS_SOCKET_CONNECT_COMPLETE));
					}
					break;
				}
				case SOCKET_DISCONNECTED: {
					Logger2.error("Rcv socket ( %s ) disconnected Intent (sub state : %s )", type, state.disconnectReason);
					// Only the dropped transport's keep-alive monitor is released.
					AppContext.releaseKeepAliveMonitor(type);

					// With neither transport connected, the frame timer is stopped and a
					// BusMessage carrying the broadcast's IOException is posted. That exception
					// may be null.
					if(((AppContext.usbState != ConnectionState.SOCKET_CONNECT_COMPLETE) &&
							(AppContext.wifiState != ConnectionState.SOCKET_CONNECT_COMPLETE))) {
						Logger2.debug("all socket restart");
						FrameQueueCounter m_q = AppContext.frameQueueCounter;
						if (m_q != null) m_q.stopTimer();
						EventBus.getDefault().post(new BusMessage(e));

						// drop every recycled buffer
						while (ByteBufferPool.POOL.acquire() != null) {}
					} else {
						// At least one transport is still connected here, so only the dropped one
						// is rebuilt. For a type that is neither USB nor WIFI, nothing happens.
						// Only the control socket is recreated, and the data socket is stopped and
						// cleared.
						if(type == ProtocolType.USB_PROTOCOL) {
							Logger2.debug("usb socket restart");
							final ConnectionManager ConnMgr = AppContext.connectionManager;
							if(ConnMgr.controlSocket != null) {
								ConnMgr.controlSocket.stopSocket();
								Logger2.error("usbSocketRestart(), control.fin(), status : %s", ConnMgr.controlSocket.status);
							}
							if(ConnMgr.dataSocket != null){
								ConnMgr.dataSocket.stopSocket();
								Logger2.error("usbSocketRestart(), data.fin(), status : %s", ConnMgr.dataSocket.status);
							}
							ConnMgr.protocolProcessor.controlSocket = null;
							ConnMgr.protocolProcessor.dataSocket = null;
							// The acceptor and read handler are wired, and the processor reference
							// set, before start(), so the thread begins with them in place.
							ConnMgr.controlSocket = new SocketThread(ConnMgr.controlPort, SocketThread.Role.CONTROL);
							ConnMgr.controlSocket.acceptor = ConnMgr.controlHandler;
							ConnMgr.controlSocket.readHandler = ConnMgr.protocolProcessor.getReadHandler();
							ConnMgr.protocolProcessor.controlSocket = ConnMgr.controlSocket;
							ConnMgr.controlSocket.start();
						} else if(type == ProtocolType.WIFI_PROTOCOL){
							Logger2.debug("wifi socket restart");
							final ConnectionManager ConnMgr = AppContext.connectionManager;
							if(ConnMgr.netControlSocket != null ) ConnMgr.netControlSocket.stopSocket();
							if(ConnMgr.netDataSocket != null) ConnMgr.netDataSocket.stopSocket();
							ConnMgr.protocolProcessor.netControlSocket = null;
							ConnMgr.protocolProcessor.netDataSocket = null;
							// The Wi-Fi path mirrors USB, using the net control port, handler and
							// processor fields.
							ConnMgr.netControlSocket = new SocketThread(ConnMgr.netControlPort, SocketThread.Role.NET_CONTROL);
							ConnMgr.netControlSocket.acceptor = ConnMgr.netControlHandler;
							ConnMgr.netControlSocket.readHandler = ConnMgr.protocolProcessor.getReadHandler();
							ConnMgr.protocolProcessor.netControlSocket = ConnMgr.netControlSocket;
							ConnMgr.netControlSocket.start();
						}
					}
					break;
				}
			}
		}
	}
}
