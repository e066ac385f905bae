/*
 * Runs the app side of the desktop protocol on a single HandlerThread. The sockets post each
 * received message to getReadHandler, and handle splits responses from notifications. Each
 * successful handshake response sends the next request on the same transport's control socket,
 * ending with openDataSocket and CONNECT_PORT. Listeners registered through request take a
 * response before the default handling, and stop or release drops them along with queued messages.
 * Input flows the other way, through sendData to the connected data socket, USB first. A refusal
 * or a malformed body ends only the transport it arrived on, through disconnect.
 */
package app.data;

import static java.nio.ByteOrder.LITTLE_ENDIAN;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import app.core.AppContext;
import app.log.Logger2;
import app.message.ContactRanges;
import app.message.DeviceInfo;
import app.message.DisplayStateInfo;
import app.message.MessageId;
import app.message.MessageType;
import app.message.PacketHeader;
import app.message.RequestMessage;
import app.message.ShortcutMessage;
import app.message.StylusAbsRanges;
import app.net.ConnectionManager;
import app.net.SocketThread;
import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import app.protocol.KeepAliveMonitor;
import app.protocol.ProtocolType;
import app.result.ResultCode;
import v1.MessageCodec;

/**
 * The protocol processor: it receives what the sockets read (on its own thread), runs the
 * handshake of each transport, answers the screen's requests and routes input to the data socket.
 *
 * <p>The wire choices the message classes leave open, made here (the desktop stand-in follows them):
 * <ul>
 * <li>Handshake, on the control socket, one request after the other's response: the app's
 * KEY_EXCHANGE request is answered by a KEY_EXCHANGE response whose body is the int key to keep;
 * then SET_CLIENT_INFO (body DeviceInfo), GET_TOUCH_BOUNDARY_INFO, GET_STYLUS_BOUNDARY_INFO,
 * GET_ENCODE_MODE (answer: int of supported EncodeMode bits), SET_ENCODE_MODE (body: int mode),
 * GET_DISPLAY_LIST, and CONNECT_PORT (body: int data port, already listening); the desktop then
 * connects the data port. A response pairs with its request by message id; a result code other
 * than SUCCESS ends the transport with a disconnect carrying the matching error text.</li>
 * <li>START_DISPLAY and STOP_DISPLAY are header-only requests on the control socket in use; the
 * START_DISPLAY response posts EVENT_BUS_START_DISPLAY, then SCREEN_EVENT data flows on the data
 * socket.</li>
 * <li>KEEP_ALIVE_PACKET and DISPLAY_CHANGED are notifications from the desktop; CURSOR_EVENT is a
 * PacketHeader (byte 0 visible, 1 shape updated, 2 monochrome, values x, y, width, height) with
 * the shape as payload.</li>
 * </ul>
 */
public final class DataCore {
    /** Receives the response to one request instead of the default handling. */
    public interface ResponseListener {
        void onResponse(MessageCodec.Received response);
    }

    /**
     * The USB control socket; netControlSocket is the Wi-Fi one. Each transport's handshake runs
     * on its own pair of sockets.
     */
    public SocketThread controlSocket;
    public SocketThread netControlSocket;
    public SocketThread dataSocket;
    public SocketThread netDataSocket;
    /**
     * Keep-alive notifications on the matching transport set the monitor's received flag.
     * AppContext.releaseKeepAliveMonitor sets these fields back to null.
     */
    public KeepAliveMonitor usbKeepAlive;
    public KeepAliveMonitor wifiKeepAlive;
    /** Set while the screen is stopped: received frames are dropped. */
    public volatile boolean stopped;

    /**
     * Holds one pending listener per message id, so a second request with the same id replaces the
     * first. The map is concurrent because request can be called off the read thread while that
     * thread removes entries.
     */
    private final Map<MessageId, ResponseListener> listeners = new ConcurrentHashMap<>();
    private HandlerThread thread;
    private Handler readHandler;
    /**
     * The mode sent in SET_ENCODE_MODE, kept until its success response copies it to
     * AppContext.encodeMode.
     */
    private int requestedEncodeMode;

    public synchronized Handler getReadHandler() {
        // The thread is created on first use and again after release. The method is synchronized,
        // so two sockets asking at once share one thread. Received messages run one at a time on
        // that thread, so handshake steps never overlap.
        if (readHandler == null) {
            thread = new HandlerThread("DataCore");
            thread.start();
            readHandler = new Handler(thread.getLooper(), message -> {
                handle(message);
                return true;
            });
        }
        return readHandler;
    }

    /** Drops what is pending; the sockets are stopped by their ConnectionManager. */
    public synchronized void stop() {
        listeners.clear();
        // Removes every queued received message, so nothing read before the stop is handled after
        // it.
        if (readHandler != null) readHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void release() {
        stop();
        // quitSafely lets the looper finish only the messages already due, and stop has just
        // removed those. The next getReadHandler call starts a new thread.
        if (thread != null) thread.quitSafely();
        thread = null;
        readHandler = null;
    }

    /** The data role input goes out on: USB when its data socket is up, else Wi-Fi, else null. */
    public SocketThread.Role getRole() {
        // USB wins when both data sockets are connected.
        if (dataSocket != null && dataSocket.isConnected()) return SocketThread.Role.DATA;
        if (netDataSocket != null && netDataSocket.isConnected()) return SocketThread.Role.NET_DATA;
        return null;
    }

    /** Queues an input message (STYLUS, TOUCH, KEYBOARD) on the data socket in use. */
    public boolean sendData(MessageId id, Object message) {
        SocketThread.Role role = getRole();
        SocketThread socket = role == SocketThread.Role.DATA ? dataSocket : role == SocketThread.Role.NET_DATA ? netDataSocket : null;
        // A false result tells the caller the message was not queued.
        if (socket == null || socket.status != SocketThread.ConnectionStatus.STATUS_CONNECTED) return false;
        Message write = Message.obtain();
        // The write side gets the message id code in arg1 and the message object in obj.
        write.what = SocketThread.WriteHandler.SEND_JUSTDATA_MESSAGE;
        write.arg1 = id.code;
        write.obj = message;
        return socket.writeHandler.sendMessage(write);
    }

    public void send(ShortcutMessage message) {
        // When the message was not queued, nothing else holds it, so its shortcut is recycled and
        // the message goes back to the pool here.
        if (!sendData(MessageId.BYPD_MESSAGE_ID_KEYBOARD_EVENT, message)) {
            message.shortcut.recycle();
            message.shortcut = null;
            ShortcutMessage.POOL.release(message);
        }
    }

    /** Sends a header-only request on the control socket in use. */
    public void request(RequestMessage message, ResponseListener listener) {
        // The listener is stored before sending, so a response that arrives at once already finds
        // it. A null listener leaves any earlier listener for the same id in place.
        if (listener != null) listeners.put(message.messageId, listener);
        sendMessage(message.toBytes());
    }

    /** Starts the display, for a new screen as after a stop: received frames are no longer dropped. */
    public void requestStartDisplay() {
        // The flag is cleared before the request, so frames that follow the START_DISPLAY answer
        // are kept.
        stopped = false;
        request(new RequestMessage(MessageId.BYPD_MESSAGE_ID_START_DISPLAY, 0), null);
    }

    /** Restarts the display after a stop or a display change. */
    public void resume() {
        requestStartDisplay();
    }

    public void sendMessage(byte[] bytes) {
        ConnectionManager manager = AppContext.connectionManager;
        // Sends on whichever control socket the manager reports as active. A missing manager or
        // socket, or a failed send, is only logged.
        SocketThread socket = manager == null ? null : manager.getActiveSocket();
        if (socket == null || !socket.send(bytes)) Logger2.warn("no control socket to send on");
    }

    public void sendToUsb(byte[] bytes) {
        if (controlSocket == null || !controlSocket.send(bytes)) Logger2.warn("USB control socket is not connected");
    }

    public void sendToWifi(byte[] bytes) {
        if (netControlSocket == null || !netControlSocket.send(bytes)) Logger2.warn("Wi-Fi control socket is not connected");
    }

    private void handle(Message message) {
        if (!(message.obj instanceof MessageCodec.Received)) return;
        MessageCodec.Received received = (MessageCodec.Received) message.obj;
        // arg2 carries the socket's role value. Messages from either USB socket count as the USB
        // transport; anything else, including an unknown role, counts as Wi-Fi.
        SocketThread.Role role = SocketThread.Role.BY_VALUE.get(message.arg2);
        boolean usb = role == SocketThread.Role.CONTROL || role == SocketThread.Role.DATA;
        MessageId id = received.header.messageId;
        Logger2.debug("received %s %s on %s", id, received.header.messageType, role);
        try {
            if (received.header.messageType == MessageType.BYPD_MESSAGE_TYPE_RESPONSE) {
                onResponse(usb, id, received);
            } else {
                onNotification(usb, id, received);
            }
        } catch (RuntimeException e) {
            Logger2.exception(e, "bad %s from the desktop", id);
            disconnect(usb, ResultCode.FAILED);
        }
    }

    private void onNotification(boolean usb, MessageId id, MessageCodec.Received received) {
        switch (id) {
            case BYPD_MESSAGE_ID_KEEP_ALIVE_PACKET: {
                // Flags only the monitor of the transport the packet came on; without a monitor
                // the packet is ignored.
                KeepAliveMonitor monitor = usb ? usbKeepAlive : wifiKeepAlive;
                if (monitor != null) monitor.received = true;
                break;
            }
            case BYPD_MESSAGE_ID_DISPLAY_CHANGED:
                // The body is cast to the type each notification carries. Any other type throws,
                // and handle then disconnects.
                EventBus.getDefault().post(new BusMessage((DisplayStateInfo) body(received)));
                break;
            case BYPD_MESSAGE_ID_CURSOR_EVENT:
                EventBus.getDefault().post(new BusMessage((PacketHeader) body(received)));
                break;
            default:
                Logger2.warn("unhandled %s", id);
        }
    }

    private void onResponse(boolean usb, MessageId id, MessageCodec.Received received) {
        // A registered listener takes the response whatever its result, and the default handling
        // below is skipped.
        ResponseListener listener = listeners.remove(id);
        if (listener != null) {
            listener.onResponse(received);
            return;
        }
        if (received.result != ResultCode.SUCCESS) {
            Logger2.error("%s answered %s", id, received.result);
            // A refused START_DISPLAY or STOP_DISPLAY is only logged and keeps the connection. Any
            // other refused request, handshake steps included, ends the transport.
            if (id != MessageId.BYPD_MESSAGE_ID_START_DISPLAY && id != MessageId.BYPD_MESSAGE_ID_STOP_DISPLAY) {
                disconnect(usb, received.result);
            }
            return;
        }
        // Each success stores what its answer carries and sends the next request on the same
        // transport. The chain runs KEY_EXCHANGE, SET_CLIENT_INFO, touch ranges, stylus ranges,
        // encode mode get, encode mode set, display list and CONNECT_PORT.
        switch (id) {
            case BYPD_MESSAGE_ID_KEY_EXCHANGE:
                // The int body is kept under WIFI_MATCHING_KEY. A non-Integer body throws and
                // disconnects.
                AppContext.config.preferences.edit().putInt("WIFI_MATCHING_KEY", (Integer) body(received)).apply();
                EventBus.getDefault().post(new BusMessage(BusEvent.EVENT_BUS_CONTROL_SOCKET_CONNECTED));
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_SET_CLIENT_INFO, new DeviceInfo().toBytes());
                break;
            case BYPD_MESSAGE_ID_SET_CLIENT_INFO:
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_GET_TOUCH_BOUNDARY_INFO, new byte[0]);
                break;
            case BYPD_MESSAGE_ID_GET_TOUCH_BOUNDARY_INFO:
                AppContext.touchLimits = (ContactRanges) body(received);
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_GET_STYLUS_BOUNDARY_INFO, new byte[0]);
                break;
            case BYPD_MESSAGE_ID_GET_STYLUS_BOUNDARY_INFO:
                AppContext.pressureLimits = (StylusAbsRanges) body(received);
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_GET_ENCODE_MODE, new byte[0]);
                break;
            case BYPD_MESSAGE_ID_GET_ENCODE_MODE: {
                // A forced mode from the settings wins; else the lowest mode the desktop offers
                // (0, no stream encoder, means raw images).
                int forced = AppContext.config.encodeMode;
                // Integer.lowestOneBit keeps the lowest set bit: an offer of 6 (binary 110) gives
                // mode 2, and an offer of 0 gives 0. Any non-zero forced value is sent as it is.
                requestedEncodeMode = forced != 0 ? forced : Integer.lowestOneBit((Integer) body(received));
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_SET_ENCODE_MODE, intBytes(requestedEncodeMode));
                break;
            }
            case BYPD_MESSAGE_ID_SET_ENCODE_MODE:
                // The mode is copied only once the desktop has accepted it.
                AppContext.encodeMode = requestedEncodeMode;
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_GET_DISPLAY_LIST, new byte[0]);
                break;
            case BYPD_MESSAGE_ID_GET_DISPLAY_LIST:
                AppContext.displayStateInfo = (DisplayStateInfo) body(received);
                // openDataSocket returns only after the new data socket is listening, so the port
                // sent in CONNECT_PORT is ready by the time the desktop reads it.
                sendRequest(usb, MessageId.BYPD_MESSAGE_ID_CONNECT_PORT, intBytes(openDataSocket(usb)));
                break;
            case BYPD_MESSAGE_ID_START_DISPLAY:
                EventBus.getDefault().post(new BusMessage(BusEvent.EVENT_BUS_START_DISPLAY));
                break;
            default:
                Logger2.debug("%s done", id);
        }
    }

    private static Object body(MessageCodec.Received received) {
        // Throwing here lets handle treat a response or notification without a body as a bad
        // message and disconnect.
        if (received.body == null) throw new IllegalArgumentException("missing body");
        return received.body;
    }

    private static byte[] intBytes(int value) {
        // Writes four bytes, low byte first: 5 becomes 05 00 00 00.
        return ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putInt(value).array();
    }

    private void sendRequest(boolean usb, MessageId id, byte[] body) {
        // The buffer is sized for a 20-byte request header followed by the body, and the header's
        // body size is the body's length.
        byte[] bytes = ByteBuffer.allocate(20 + body.length)
                .put(new RequestMessage(id, body.length).toBytes()).put(body).array();
        // Sends on the transport's own control socket, not the active one, so each handshake stays
        // on the socket it started on.
        SocketThread socket = usb ? controlSocket : netControlSocket;
        if (socket == null || !socket.send(bytes)) Logger2.warn("could not send %s", id);
    }

    /** Starts listening on the transport's data port (replacing an earlier data socket). */
    private int openDataSocket(boolean usb) {
        ConnectionManager manager = AppContext.connectionManager;
        SocketThread old = usb ? dataSocket : netDataSocket;
        // The earlier data socket of this transport is stopped before a new one is built on the
        // manager's port for it.
        if (old != null) old.stopSocket();
        SocketThread socket = usb ? new SocketThread(manager.dataPort, SocketThread.Role.DATA)
                : new SocketThread(manager.netDataPort, SocketThread.Role.NET_DATA);
        socket.acceptor = usb ? manager.dataCallback : manager.netDataCallback;
        // Received data goes to this processor's thread, like the control traffic.
        socket.readHandler = getReadHandler();
        if (usb) {
            // The manager and this processor now hold the same new socket.
            manager.dataSocket = dataSocket = socket;
        } else {
            manager.netDataSocket = netDataSocket = socket;
        }
        socket.start();
        // CONNECT_PORT names the port only once it listens: the desktop connects as soon as it reads it.
        ServerSocket listener;
        // Parks 1 ms per round until the listener exists and is bound. If the socket thread ends
        // first, the wait stops and the port is returned anyway. The read thread is blocked
        // meanwhile, so no other received message is handled until then.
        while (socket.isAlive() && ((listener = socket.listenerSocket) == null || !listener.isBound())) {
            LockSupport.parkNanos(1_000_000);
        }
        return socket.port;
    }

    /**
     * Ends a transport the desktop refused: its sockets stop (without their own closed broadcast)
     * and the disconnect carries the error text that the main screen tells apart.
     */
    private void disconnect(boolean usb, ResultCode result) {
        // The generic text key, used for FAILED and for every result not named below.
        String key = "B00031";
        if (result == ResultCode.PROTOCOL_VERSION_MISMATCH) key = "B00034";
        else if (result == ResultCode.CLIENT_VERSION_TOO_OLD) key = "B00035";
        else if (result == ResultCode.CONNECTION_REFUSED) key = "B00106";
        SocketThread data = usb ? dataSocket : netDataSocket;
        SocketThread control = usb ? controlSocket : netControlSocket;
        // The data socket is stopped before the control socket of the same transport; the other
        // transport is left running.
        if (data != null) data.stopSocket();
        if (control != null) control.stopSocket();
        // With no broadcaster the sockets still stop, but no broadcast is sent. The exception's
        // message is the looked-up text, or the key itself when the table has none.
        if (AppContext.broadcaster != null) {
            AppContext.broadcaster.sendBroadcast(new Intent("com.jalvalio.bypd.CORE_STATE")
                    .putExtra("STATE", ConnectionState.SOCKET_DISCONNECTED)
                    .putExtra("SUB_STATE", ConnectionState.DisconnectReason.INVALID_PROTOCOL)
                    .putExtra("CONNECT_TYPE", usb ? ProtocolType.USB_PROTOCOL : ProtocolType.WIFI_PROTOCOL)
                    .putExtra("IOException", new IOException(AppContext.getString(key))));
        }
    }
}
