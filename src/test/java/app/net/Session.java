package app.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.billing.CoreStateReceiver;
import app.core.AppContext;
import app.core.AssetReader;
import app.data.DataCore;
import app.encode.NullFpsMonitor;
import app.override.OverrideConfig;
import app.protocol.BusEvent;
import app.protocol.BusMessage;
import app.protocol.ConnectionState;
import app.protocol.FrameQueueCounter;
import app.protocol.ProtocolType;
import broadcast.BroadcastHelper;
import com.jalvalio.bypd.jni.FFmpeg;
import desktop.DesktopStandIn;

/**
 * Wires the connection the way the main screen does (ConnectionManager + DataCore, CoreStateReceiver
 * on the local broadcasts), collects the bus events, plays the desktop (the stand-in or raw
 * sockets), and undoes it all.
 */
public final class Session {
    /**
     * Bus events are collected here and read back by event(); a CopyOnWriteArrayList lets the test
     * iterate while another thread adds.
     */
    public final List<BusMessage> events = new CopyOnWriteArrayList<>();
    public final ByteArrayOutputStream desktopOutput = new ByteArrayOutputStream();
    private final CoreStateReceiver receiver = new CoreStateReceiver();
    /**
     * The real stdout, saved so that close can put it back.
     */
    private final PrintStream systemOut = System.out;
    private Thread desktop;
    private Socket peer;

    public Session() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.config = new OverrideConfig(app);
        AppContext.assetReader = new AssetReader(app.getAssets());
        AppContext.broadcaster = BroadcastHelper.getInstance(app);
        AppContext.broadcaster.registerReceiver(receiver, new IntentFilter("com.jalvalio.bypd.CORE_STATE"));
        AppContext.ffmpeg = new FFmpeg();
        AppContext.frameQueueCounter = new FrameQueueCounter();
        AppContext.fpsMonitor = new NullFpsMonitor();
        AppContext.connectionManager = new ConnectionManager();
        AppContext.dataCore = new DataCore();
        // Without this link, ConnectionManager would have no protocol processor to hand the
        // received messages to.
        AppContext.connectionManager.protocolProcessor = AppContext.dataCore;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(BusMessage message) {
        events.add(message);
    }

    public BusMessage event(BusEvent type) {
        // This returns the first matching event, so a later event of the same type cannot change
        // what a test reads.
        for (BusMessage message : events) if (message.type == type) return message;
        return null;
    }

    public boolean desktopPrinted(String text) {
        return desktopOutput.toString().contains(text);
    }

    /** Runs the desktop stand-in's main on a thread, its printed lines kept in desktopOutput. */
    public void startDesktop(String... args) {
        // System.out is process-wide, so from here on every thread's printing goes into
        // desktopOutput until close restores it.
        System.setOut(new PrintStream(desktopOutput, true));
        desktop = new Thread(() -> {
            try {
                DesktopStandIn.main(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        desktop.start();
    }

    /** Connects a raw desktop socket to an app port, retrying until the app listens. */
    public Socket connect(int port) throws Exception {
        // Up to 100 tries 50 ms apart, each with a 1 s connect timeout. A new Socket is made for
        // each try because a socket whose connect failed is closed.
        for (int i = 0; i < 100; i++) {
            try {
                peer = new Socket();
                peer.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                // The 5 s read timeout turns a missing reply into an exception rather than a hung
                // test.
                peer.setSoTimeout(5000);
                // The last socket is kept in peer so that close can shut it even if the test does
                // not.
                return peer;
            } catch (IOException e) {
                peer.close();
                Thread.sleep(50);
            }
        }
        throw new AssertionError("app does not listen on " + port);
    }

    /** Reads one message: the header's id, type and body (little-endian). */
    public static ByteBuffer read(Socket socket, int expectedId) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[20];
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        h.getInt();
        // The id is the short at offset 4; the int at offset 0, the type and the sequence are
        // skipped.
        int id = h.getShort();
        h.getShort();
        h.getInt();
        byte[] body = new byte[h.getInt()];
        // The whole body is read before the id is checked, so even a failed check has taken the
        // full message off the stream.
        in.readFully(body);
        if (id != expectedId) throw new AssertionError("expected message " + expectedId + ", got " + id);
        return ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static void send(Socket socket, int id, int type, int result, byte[] body) throws IOException {
        ByteBuffer message = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        // The header that send writes always carries 13 first and sequence 0. Example:
        // send(socket, 27, 1, 0, {7,0,0,0}) writes 24 bytes with body length 4.
        message.putInt(13).putShort((short) id).putShort((short) type).putInt(0).putInt(body.length).putInt(result).put(body);
        socket.getOutputStream().write(message.array());
        socket.getOutputStream().flush();
    }

    /** Idles the main looper (where broadcasts and the bus deliver) until the condition holds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Each wait gives up after 15 s, polling roughly every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Robolectric's main looper runs posted tasks only when idled, and the broadcasts and
            // main-thread bus deliveries wait there until this call.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** Stops the app's sockets and waits for their threads. */
    public static void stopSockets(ConnectionManager manager) throws InterruptedException {
        manager.stopSockets();
        for (SocketThread socket : new SocketThread[]{manager.controlSocket, manager.netControlSocket, manager.dataSocket, manager.netDataSocket}) {
            // Each socket thread gets up to 100 joins of 100 ms. stopSocket is called again
            // whenever one is still alive, and null sockets are skipped.
            for (int i = 0; socket != null && i < 100; i++) {
                socket.join(100);
                if (!socket.isAlive()) break;
                socket.stopSocket();
            }
        }
    }

    public void close() throws Exception {
        // the last broadcasts are delivered (the receiver may restart a transport), then no more
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is removed before the sockets stop, so the broadcasts from those
        // disconnects reach no receiver.
        AppContext.broadcaster.unregisterReceiver(receiver);
        stopSockets(AppContext.connectionManager);
        if (peer != null) peer.close();
        if (desktop != null) desktop.join(10000);
        System.setOut(systemOut);
        AppContext.dataCore.release();
        AppContext.frameQueueCounter.stopTimer();
        AppContext.releaseKeepAliveMonitor(ProtocolType.ALL);
        EventBus.getDefault().unregister(this);
        // Every global the constructor or the connection code set is reset, so the next test's
        // Session starts from the same empty AppContext.
        AppContext.usbState = AppContext.wifiState = ConnectionState.NONE;
        AppContext.connectionManager = null;
        AppContext.dataCore = null;
        AppContext.ffmpeg = null;
        AppContext.frameQueueCounter = null;
        AppContext.fpsMonitor = null;
        AppContext.touchLimits = null;
        AppContext.pressureLimits = null;
        AppContext.displayStateInfo = null;
        AppContext.encodeMode = 0;
        AppContext.config = null;
        AppContext.assetReader = null;
        AppContext.broadcaster = null;
    }
}
