package app.net;

import static app.net.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.core.AppContext;
import app.message.DataMessage;
import app.message.DisplayState;
import app.message.MessageId;
import app.message.ShortcutEvent;
import app.message.StylusEvent;
import app.message.StylusMessage;
import app.message.TouchEvent;
import app.message.TouchMessage;
import app.message.TouchPhase;
import app.protocol.BusEvent;
import app.protocol.ConnectionState;
import sender.SendHandler;

/** The connection jobs, each through ConnectionManager + DataCore on loopback with a desktop peer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private Session session;

    @Before
    public void setUp() {
        session = new Session();
    }

    @After
    public void tearDown() throws Exception {
        session.close();
    }

    private void connectDesktop(String transport) throws Exception {
        AppContext.connectionManager.startSockets();
        session.startDesktop("--transport", transport, "--seconds", "20", "--width", "320", "--height", "240", "--fps", "20");
        await("connect complete", () -> session.event(BusEvent.EVENT_BUS_SOCKET_CONNECT_COMPLETE) != null);
    }

    /** A raw desktop on the USB control port that has read the app's KEY_EXCHANGE. */
    private Socket keyExchanged() throws Exception {
        // The listening sockets must start before connecting, though Session.connect retries until
        // they accept.
        AppContext.connectionManager.startSockets();
        Socket desktop = session.connect(51112);
        // The first thing the app sends on a new control connection is its KEY_EXCHANGE request,
        // message id 27. Reading it here keeps the stream aligned for the test's own messages.
        assertEquals(0, Session.read(desktop, 27).getInt());
        return desktop;
    }

    @Test
    public void controlSocketsListenUntilStopped() throws Exception {
        AppContext.connectionManager.startSockets();
        // 51112 and 51113 are both control ports, and each sends its own KEY_EXCHANGE to whoever
        // connects.
        for (int port : new int[]{51112, 51113}) {
            try (Socket desktop = session.connect(port)) {
                ByteBuffer keyExchange = Session.read(desktop, 27);
                assertEquals(0, keyExchange.getInt());
                assertEquals(1, keyExchange.getShort());
            }
        }
        AppContext.connectionManager.stopSockets();
        // After stopSockets, connecting must be refused rather than accepted and left idle.
        try (Socket refused = new Socket("127.0.0.1", 51112)) {
            fail("still listening");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void handshakeStoresTheDesktopsAnswersAndOpensTheDataPort() throws Exception {
        // -1 is a value the handshake must overwrite, so the later check for 0 proves the
        // desktop's answer was stored.
        AppContext.encodeMode = -1;
        AppContext.connectionManager.startSockets();
        session.startDesktop("--transport", "wifi", "--seconds", "20", "--width", "320", "--height", "240");
        await("data socket", () -> AppContext.connectionManager.netDataSocket != null);
        assertNotNull(session.event(BusEvent.EVENT_BUS_CONTROL_SOCKET_CONNECTED));
        assertNotEquals(0, AppContext.config.preferences.getInt("WIFI_MATCHING_KEY", 0));
        assertEquals(32767, AppContext.touchLimits.maxCoordinate);
        assertEquals(10, AppContext.touchLimits.defaultBatchSize);
        assertEquals(1023, AppContext.pressureLimits.maxPressure);
        assertEquals(0, AppContext.encodeMode);
        assertEquals(320, (int) AppContext.getDisplayInfo().width);
        // On Wi-Fi, the handshake ends with the app's data socket open on port 51837.
        assertEquals(51837, AppContext.connectionManager.netDataSocket.port);
        assertTrue(session.desktopPrinted("<- SET_CLIENT_INFO uuid=" + AppContext.config.uuid));
    }

    @Test
    public void dataConnectionCompletesAndStartsTheTimers() throws Exception {
        // Connecting over USB also sets the USB state and starts both the keep-alive and
        // frame-count timers.
        connectDesktop("usb");
        assertEquals(ConnectionState.SOCKET_CONNECT_COMPLETE, AppContext.usbState);
        assertNotNull(AppContext.usbMonitor.timer);
        assertNotNull(AppContext.frameQueueCounter.timer);
        assertEquals(SocketThread.Role.DATA, AppContext.dataCore.getRole());
        await("CONNECT_COMPLETE at the desktop", () -> session.desktopPrinted("<- CONNECT_COMPLETE\n"));
        // a connected broadcast that names no transport takes the Wi-Fi monitor
        AppContext.broadcaster.sendBroadcast(new Intent("com.jalvalio.bypd.CORE_STATE").putExtra("STATE", ConnectionState.SOCKET_CONNECT_COMPLETE));
        await("Wi-Fi keep-alive", () -> AppContext.wifiMonitor != null && AppContext.wifiMonitor.timer != null);
    }

    @Test
    public void keepAlivesAreSeenAndFrameQueueCountsCarryRealSums() throws Exception {
        connectDesktop("usb");
        // Frame sums stay zero until the decoder is initialised and the display started, so both
        // happen only after the first keep-alive.
        await("keep-alive", () -> AppContext.usbMonitor.received);
        AppContext.ffmpeg.initializeSW(AppContext.encodeMode, 320, 240);
        AppContext.dataCore.requestStartDisplay();
        await("a frame count with frames", () -> session.desktopOutput.toString().matches("(?s).*FRAME_QUEUE_COUNT .*avgFrames=[1-9].*"));
    }

    @Test
    public void keepAliveSilenceDisconnects() throws Exception {
        AppContext.config.keepAliveTimeout = 50;
        AppContext.config.keepAliveMaxRetries = 1;
        connectDesktop("usb");
        await("disconnect", () -> session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED) != null);
        assertEquals(ConnectionState.DisconnectReason.KEEPALIVE_TIMEOUT, AppContext.usbState.disconnectReason);
        // Disconnecting releases the USB keep-alive monitor.
        assertNull(AppContext.usbMonitor);
    }

    @Test
    public void startDisplayCursorAndFramesReachTheScreen() throws Exception {
        connectDesktop("usb");
        AppContext.dataCore.requestStartDisplay();
        await("start display", () -> session.event(BusEvent.EVENT_BUS_START_DISPLAY) != null);
        // What ScreenActivity does on START_DISPLAY: the decoder gets the selected display's size.
        AppContext.ffmpeg.initializeSW(AppContext.encodeMode, 320, 240);
        await("cursor", () -> session.event(BusEvent.EVENT_BUS_CURSOR) != null);
        assertEquals(160, session.event(BusEvent.EVENT_BUS_CURSOR).cursor.value1);
        // Frames decoded and waiting to be drawn show up as a positive delayed-render count.
        await("a decoded frame", () -> AppContext.ffmpeg.getDelayedRenderCount() > 0);
        // The bitmap is half the decoder's 320 × 240 size.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        assertTrue(AppContext.ffmpeg.draw(bitmap, 160, 120));
        // The test pattern is a luma ramp along x.
        assertNotEquals(bitmap.getPixel(0, 60), bitmap.getPixel(100, 60));
    }

    @Test
    public void displayChangedIsPostedOnTheBus() throws Exception {
        Socket desktop = keyExchanged();
        byte[] state = new byte[5];
        // A 5-byte DISPLAY_CHANGED body (id 10, type 2) whose leading short 2 is expected to parse
        // as DIMMED.
        ByteBuffer.wrap(state).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 2);
        Session.send(desktop, 10, 2, 0, state);
        await("display changed", () -> session.event(BusEvent.EVENT_BUS_DISPLAY_CHANGED) != null);
        assertEquals(DisplayState.BYPD_DISPLAY_STATE_DIMMED, session.event(BusEvent.EVENT_BUS_DISPLAY_CHANGED).displayChange.displayState);
    }

    @Test
    public void refusedKeyExchangeDisconnectsWithItsErrorText() throws Exception {
        Socket desktop = keyExchanged();
        // This answers KEY_EXCHANGE with result 4 and an empty body. The app must turn that result
        // into the text of key B00106 and close the socket.
        Session.send(desktop, 27, 1, 4, new byte[0]);
        await("disconnect", () -> session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED) != null);
        assertEquals(AppContext.getString("B00106"), session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED).error.getMessage());
        try {
            // A clean close reads -1; a reset throws instead, and both pass.
            assertEquals(-1, desktop.getInputStream().read());
        } catch (SocketException reset) {
            // The app closes with linger 0: a reset.
        }
    }

    @Test
    public void messageWithAnUnknownIdIsDroppedAndTheLinkStays() throws Exception {
        Socket desktop = keyExchanged();
        // An unknown id with a short body must be skipped and must not break the stream.
        Session.send(desktop, 999, 2, 0, new byte[]{1, 2, 3});
        // one that nearly fills the 256 KiB buffer, its end arriving with the next message
        byte[] big = new byte[20 + 262000];
        // A 20 + 262000 byte message with unknown id 999, built in one array.
        ByteBuffer.wrap(big).order(ByteOrder.LITTLE_ENDIAN).putInt(13).putShort((short) 999).putShort((short) 2).putInt(0).putInt(262000);
        // All but the last 1000 bytes are sent first, and the pause lets the app read this partial
        // message before its end arrives.
        desktop.getOutputStream().write(big, 0, big.length - 1000);
        Thread.sleep(300);
        desktop.getOutputStream().write(big, big.length - 1000, 1000);
        // A second unknown message of 100000 bytes follows straight after the split one, so the
        // reader must find its header right where the big body ends.
        Session.send(desktop, 999, 2, 0, new byte[100000]);
        Thread.sleep(200);
        // A KEY_EXCHANGE reply (id 27, type 1, result 0) whose body carries the key 7. Seeing 7
        // stored proves the reader stayed aligned past all three unknown messages.
        Session.send(desktop, 27, 1, 0, new byte[]{7, 0, 0, 0});
        await("control connected", () -> session.event(BusEvent.EVENT_BUS_CONTROL_SOCKET_CONNECTED) != null);
        // This waits for the app's message id 2 before checking, so the stored key has been
        // written.
        Session.read(desktop, 2);
        assertEquals(7, AppContext.config.preferences.getInt("WIFI_MATCHING_KEY", 0));
    }

    @Test
    public void inputReachesTheDesktopStandIn() throws Exception {
        connectDesktop("usb");
        // A touch message as the input view queues it on the data socket's writer.
        TouchMessage touch = new TouchMessage();
        touch.contacts.add(TouchEvent.obtainCopy(new TouchEvent(TouchPhase.BYPD_TOUCH_BEGAN, (byte) 1, (short) 100, (short) 200)));
        // Body size 9 = 1 count byte + 8 bytes for the single contact.
        touch.header = new DataMessage(MessageId.BYPD_MESSAGE_ID_TOUCH_EVENT, 9);
        Message write = Message.obtain();
        write.what = SocketThread.WriteHandler.SEND_JUSTDATA_MESSAGE;
        write.arg1 = MessageId.BYPD_MESSAGE_ID_TOUCH_EVENT.code;
        write.obj = touch;
        AppContext.connectionManager.dataSocket.writeHandler.sendMessage(write);
        // A pen sample through the stylus sender.
        HandlerThread sendThread = new HandlerThread("Input Send Manager");
        sendThread.start();
        StylusEvent pen = StylusEvent.obtain(TouchPhase.BYPD_TOUCH_MOVED, (byte) 0x11, (short) 300, (short) 400, (short) 512, (short) 4500, (short) -9000);
        Message stylus = Message.obtain();
        stylus.what = 2;
        stylus.obj = StylusMessage.obtain(pen);
        // A SendHandler on its own HandlerThread carries the stylus message, and the thread is
        // quit at the end of the test.
        new SendHandler(sendThread.getLooper()).sendMessage(stylus);
        // Ctrl+A from the keyboard.
        AppContext.dataCore.send(app.message.ShortcutMessage.obtain(ShortcutEvent.obtain((byte) 0x01, new byte[]{0x04, 0, 0, 0, 0, 0}, (byte) 0)));

        await("touch", () -> session.desktopPrinted("<- TOUCH contacts=1 | #1 BEGAN attr=0x07 x=100 y=200"));
        await("stylus", () -> session.desktopPrinted("<- STYLUS MOVED attr=0x11 x=300 y=400 pressure=512 tilt=45.00 orientation=-90.00"));
        await("key", () -> session.desktopPrinted("<- KEY down mods=KEYBOARD_MODIFIER_LEFT_CTRL keys=KEYBOARD_KEY_A"));
        await("frame count", () -> session.desktopPrinted("<- FRAME_QUEUE_COUNT"));
        sendThread.quit();
    }

    @Test
    public void desktopClosingDisconnectsAndDrainsThePool() throws Exception {
        AppContext.connectionManager.startSockets();
        session.startDesktop("--transport", "usb", "--seconds", "3");
        await("connect complete", () -> session.event(BusEvent.EVENT_BUS_SOCKET_CONNECT_COMPLETE) != null);
        // A non-null buffer here means the buffers used in the handshake went back to the pool. It
        // is released again so that the pool's contents are unchanged.
        ByteBuffer pooled = ByteBufferPool.POOL.acquire();
        assertNotNull("handshake bodies went back to the pool", pooled);
        ByteBufferPool.POOL.release(pooled);
        await("disconnect", () -> session.event(BusEvent.EVENT_BUS_SOCKET_DISCONNECTED) != null);
        assertEquals(ConnectionState.DisconnectReason.SOCKET_CLOSED, AppContext.usbState.disconnectReason);
        assertNull(AppContext.frameQueueCounter.timer);
        // After the disconnect the pool gives out nothing, which shows it was emptied when the
        // link closed.
        assertNull(ByteBufferPool.POOL.acquire());
    }
}
