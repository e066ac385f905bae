/*
 * Stand-in for the desktop program (not part of this project): a plain JDK program that plays the
 * desktop side on 127.0.0.1, following the protocol choices of app.data.DataCore. It connects to
 * the app's control port, answers the key exchange and the handshake requests, connects the data
 * port, sends keep-alives, the display state and, between START_DISPLAY and STOP_DISPLAY, raw I420
 * frames of a moving test pattern; it prints one line for every message it receives and ends by
 * itself after --seconds (or when the app closes the control connection).
 *
 *   java -cp target/classes desktop.DesktopStandIn --transport usb|wifi --seconds N
 *        --width W --height H --fps F
 */
package desktop;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DesktopStandIn {
    // The header codec: 20 bytes little-endian (version, id, type, sequence, body length, result).
    private static final int VERSION = 13;
    private static final int REQUEST = 0;
    private static final int RESPONSE = 1;
    private static final int NOTIFICATION = 2;
    private static final int DATA = 3;

    private static final int CONNECT_PORT = 1;
    private static final int SET_CLIENT_INFO = 2;
    private static final int GET_STYLUS_BOUNDARY_INFO = 4;
    private static final int GET_TOUCH_BOUNDARY_INFO = 5;
    private static final int GET_DISPLAY_LIST = 6;
    private static final int START_DISPLAY = 7;
    private static final int KEEP_ALIVE_PACKET = 8;
    private static final int CONNECT_COMPLETE = 9;
    private static final int FRAME_QUEUE_COUNT = 12;
    private static final int GET_ENCODE_MODE = 20;
    private static final int SET_ENCODE_MODE = 21;
    private static final int STOP_DISPLAY = 24;
    private static final int KEY_EXCHANGE = 27;
    private static final int STYLUS_EVENT = 100;
    private static final int TOUCH_EVENT = 101;
    private static final int SCREEN_EVENT = 102;
    private static final int KEYBOARD_EVENT = 103;
    private static final int CURSOR_EVENT = 104;
    private static final int RESULT_VERSION_MISMATCH = 2;

    private static final String[] PHASES = {"UNKNOWN", "BEGAN", "MOVED", "STATIONARY", "ENDED", "CANCELLED"};
    private static final String[] MODIFIERS = {"LEFT_CTRL", "LEFT_SHIFT", "LEFT_ALT", "WINDOW_KEY", "", "", "RIGHT_ALT"};
    // Copy of the app's KeyboardKey codes (HID usage ids), hex code = name without KEYBOARD_KEY_.
    private static final String KEY_NAMES = ""
            + "04=A 05=B 06=C 07=D 08=E 09=F 0a=G 0b=H 0c=I 0d=J 0e=K 0f=L 10=M 11=N 12=O 13=P 14=Q 15=R "
            + "16=S 17=T 18=U 19=V 1a=W 1b=X 1c=Y 1d=Z 1e=1 1f=2 20=3 21=4 22=5 23=6 24=7 25=8 26=9 27=0 "
            + "28=ENTER 29=ESCAPE 2a=BACKSPACE 2b=TAB 2c=SPACEBAR 2d=MINUS 2e=EQUALS 2f=OPEN_BRACKET "
            + "30=CLOSE_BRACKET 31=BACKSLASH 33=SEMICOLON 34=APOSTROPHE 35=GRAVE_ACCENT 36=COMMA 37=PERIOD "
            + "38=FORWARDSLASH 39=CAPS_LOCK 3a=F1 3b=F2 3c=F3 3d=F4 3e=F5 3f=F6 40=F7 41=F8 42=F9 43=F10 "
            + "44=F11 45=F12 46=PRINTSCREEN 47=SCROLL_LOCK 48=PAUSE 49=INSERT 4a=HOME 4b=PAGEUP 4c=DELETE "
            + "4d=END 4e=PAGEDOWN 4f=RIGHT 50=LEFT 51=DOWN 52=UP 53=KEYPAD_NUM_LOCK 54=KEYPAD_FORWARDSLASH "
            + "55=KEYPAD_ASTERISK 56=KEYPAD_MINUS 57=KEYPAD_PLUS 58=KEYPAD_ENTER 59=KEYPAD_1 5a=KEYPAD_2 "
            + "5b=KEYPAD_3 5c=KEYPAD_4 5d=KEYPAD_5 5e=KEYPAD_6 5f=KEYPAD_7 60=KEYPAD_8 61=KEYPAD_9 "
            + "62=KEYPAD_0 63=KEYPAD_PERIOD 68=F13 69=F14 6a=F15 6b=F16 6c=F17 6d=F18 6e=F19 6f=F20 70=F21 "
            + "71=F22 72=F23 73=F24 74=EXECUTE 75=HELP 76=MENU 77=SELECT 78=STOP 79=AGAIN 7a=UNDO 7b=CUT "
            + "7c=COPY 7d=PASTE 7e=FIND 7f=MUTE 80=VOLUME_UP 81=VOLUME_DOWN 90=CHANGE_PRESET";
    private static final String[] KEYS = new String[256];

    static {
        for (String entry : KEY_NAMES.split(" ")) {
            KEYS[Integer.parseInt(entry.substring(0, 2), 16)] = "KEYBOARD_KEY_" + entry.substring(3);
        }
    }

    private final boolean usb;
    private final int seconds;
    private final int width;
    private final int height;
    private final int fps;
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
        Thread thread = new Thread(r, "desktop timer");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean running = true;
    private volatile Socket control;
    private volatile Socket data;
    private Thread dataReader;
    private ScheduledFuture<?> frames;
    private int sequence;
    private int frameNumber;

    private DesktopStandIn(String[] args) {
        String transport = "usb";
        int seconds = 60, width = 320, height = 240, fps = 5;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--transport": transport = value; break;
                case "--seconds": seconds = Integer.parseInt(value); break;
                case "--width": width = Integer.parseInt(value); break;
                case "--height": height = Integer.parseInt(value); break;
                case "--fps": fps = Integer.parseInt(value); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (!transport.equals("usb") && !transport.equals("wifi")) throw new IllegalArgumentException("--transport usb|wifi");
        this.usb = transport.equals("usb");
        this.seconds = seconds;
        this.width = width & ~1;
        this.height = height & ~1;
        this.fps = Math.max(1, fps);
    }

    public static void main(String[] args) throws Exception {
        new DesktopStandIn(args).run();
    }

    private void run() throws Exception {
        timer.schedule(this::close, seconds, TimeUnit.SECONDS);
        int port = usb ? 51112 : 51113;
        control = connect(port, false);
        if (control == null) {
            System.out.println("desktop: no app listening on " + port);
        } else {
            System.out.println("desktop: connected to control port " + port);
            timer.scheduleAtFixedRate(() -> send(control, KEEP_ALIVE_PACKET, NOTIFICATION, 0, 0, new byte[0]), 1, 1, TimeUnit.SECONDS);
            read(control);
        }
        close();
        if (dataReader != null) dataReader.join(2000);
        timer.shutdownNow();
        System.out.println("desktop: end");
    }

    /** Connects to the app on 127.0.0.1, retrying while the app does not listen yet (once: one try). */
    private Socket connect(int port, boolean once) throws InterruptedException {
        while (running) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                socket.setTcpNoDelay(true);
                return socket;
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                if (once) {
                    System.out.println("desktop: port " + port + " refused");
                    return null;
                }
                Thread.sleep(100);
            }
        }
        return null;
    }

    private synchronized void close() {
        running = false;
        if (frames != null) frames.cancel(false);
        for (Socket socket : new Socket[]{control, data}) {
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[20];
            while (running) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int version = h.getInt();
                int id = h.getShort();
                int type = h.getShort();
                int seq = h.getInt();
                byte[] body = new byte[h.getInt()];
                int result = h.getInt();
                in.readFully(body);
                onMessage(socket, version, id, type, seq, result, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
            }
        } catch (IOException e) {
            if (running) System.out.println("desktop: " + (socket == control ? "control" : "data") + " connection closed");
        }
    }

    private void onMessage(Socket socket, int version, int id, int type, int seq, int result, ByteBuffer body) {
        switch (id) {
            case KEY_EXCHANGE: {
                int key = body.getInt();
                System.out.printf("<- KEY_EXCHANGE version=%d key=%d appType=%d%n", version, key, body.getShort());
                if (version != VERSION) {
                    send(socket, KEY_EXCHANGE, RESPONSE, RESULT_VERSION_MISMATCH, seq, new byte[0]);
                    return;
                }
                // The app keeps the key it is given; a new tablet (key 0) gets a fresh one.
                int given = key != 0 ? key : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
                send(socket, KEY_EXCHANGE, RESPONSE, 0, seq, le(4).putInt(given).array());
                return;
            }
            case SET_CLIENT_INFO:
                System.out.printf("<- SET_CLIENT_INFO uuid=%s model=%s%n", utf16(body, 0, 128), utf16(body, 128, 256));
                break;
            case GET_TOUCH_BOUNDARY_INFO:
                System.out.println("<- GET_TOUCH_BOUNDARY_INFO");
                send(socket, id, RESPONSE, 0, seq, le(12).put((byte) 1).put((byte) 10).putShort((short) 0).putShort((short) 32767)
                        .putShort((short) 0).putShort((short) 32767).put((byte) 1).put((byte) 10).array());
                return;
            case GET_STYLUS_BOUNDARY_INFO: {
                System.out.println("<- GET_STYLUS_BOUNDARY_INFO");
                ByteBuffer ranges = le(20);
                for (int value : new int[]{0, 0, 0, -9000, -9000, 32767, 32767, 1023, 9000, 9000}) ranges.putShort((short) value);
                send(socket, id, RESPONSE, 0, seq, ranges.array());
                return;
            }
            case GET_ENCODE_MODE:
                // No stream encoder here: the frames go out as raw images.
                System.out.println("<- GET_ENCODE_MODE");
                send(socket, id, RESPONSE, 0, seq, le(4).putInt(0).array());
                return;
            case SET_ENCODE_MODE:
                System.out.println("<- SET_ENCODE_MODE mode=" + body.getInt());
                break;
            case GET_DISPLAY_LIST:
                System.out.println("<- GET_DISPLAY_LIST");
                send(socket, id, RESPONSE, 0, seq, displayState());
                return;
            case CONNECT_PORT: {
                int port = body.getInt();
                System.out.println("<- CONNECT_PORT port=" + port);
                send(socket, id, RESPONSE, 0, seq, new byte[0]);
                dataReader = new Thread(() -> {
                    try {
                        // The app names the data port once it listens, so it is tried once.
                        data = connect(port, true);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (data == null) return;
                    System.out.println("desktop: connected to data port " + port);
                    read(data);
                }, "desktop data");
                dataReader.start();
                return;
            }
            case CONNECT_COMPLETE:
                System.out.println("<- CONNECT_COMPLETE" + (result != 0 ? " failed, result " + result : ""));
                return;
            case START_DISPLAY:
                System.out.println("<- START_DISPLAY");
                send(socket, id, RESPONSE, 0, seq, new byte[0]);
                startFrames();
                return;
            case STOP_DISPLAY:
                System.out.println("<- STOP_DISPLAY");
                synchronized (this) {
                    if (frames != null) frames.cancel(false);
                }
                break;
            case KEEP_ALIVE_PACKET:
                System.out.println("<- KEEP_ALIVE_PACKET");
                return;
            case FRAME_QUEUE_COUNT:
                System.out.printf("<- FRAME_QUEUE_COUNT frames=%d renders=%d avgFrames=%d avgRenders=%d%n",
                        body.getInt(), body.getInt(), body.getInt(), body.getInt());
                return;
            case TOUCH_EVENT: {
                StringBuilder line = new StringBuilder("<- TOUCH contacts=" + (body.get() & 0xff));
                while (body.remaining() >= 8) {
                    int phase = body.getShort();
                    int attr = body.get() & 0xff;
                    int contact = body.get() & 0xff;
                    line.append(String.format(" | #%d %s attr=0x%02x x=%d y=%d", contact, phase(phase), attr, body.getShort(), body.getShort()));
                }
                System.out.println(line);
                return;
            }
            case STYLUS_EVENT: {
                int phase = body.getShort();
                int attr = body.get() & 0xff;
                System.out.printf("<- STYLUS %s attr=0x%02x x=%d y=%d pressure=%d tilt=%.2f orientation=%.2f%n", phase(phase), attr,
                        body.getShort(), body.getShort(), body.getShort(), body.getShort() / 100f, body.getShort() / 100f);
                return;
            }
            case KEYBOARD_EVENT: {
                int modifiers = body.get() & 0xff;
                body.get();
                StringBuilder keys = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    int code = body.get() & 0xff;
                    if (code == 0) continue;
                    if (keys.length() > 0) keys.append('+');
                    keys.append(KEYS[code] != null ? KEYS[code] : String.format("0x%02x", code));
                }
                StringBuilder mods = new StringBuilder();
                for (int bit = 0; bit < MODIFIERS.length; bit++) {
                    if ((modifiers & 1 << bit) == 0 || MODIFIERS[bit].isEmpty()) continue;
                    if (mods.length() > 0) mods.append('+');
                    mods.append("KEYBOARD_MODIFIER_").append(MODIFIERS[bit]);
                }
                int up = body.get();
                System.out.printf("<- KEY %s mods=%s keys=%s%n", up == 0 ? "down" : up == 1 ? "up" : "multiple", mods, keys);
                return;
            }
            default:
                System.out.printf("<- id=%d type=%d seq=%d len=%d result=%d%n", id, type, seq, body.capacity(), result);
        }
        if (type == REQUEST) send(socket, id, RESPONSE, 0, seq, new byte[0]);
    }

    private static String phase(int phase) {
        return phase >= 0 && phase < PHASES.length ? PHASES[phase] : String.valueOf(phase);
    }

    private static String utf16(ByteBuffer body, int offset, int chars) {
        if (body.capacity() < 2 * (offset + chars)) return "?";
        String text = new String(body.array(), 2 * offset, 2 * chars, StandardCharsets.UTF_16LE);
        int end = text.indexOf('\0');
        return end < 0 ? text : text.substring(0, end);
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void send(Socket socket, int id, int type, int result, int seq, byte[] body) {
        if (socket == null) return;
        ByteBuffer message = le(20 + body.length);
        synchronized (this) {
            message.putInt(VERSION).putShort((short) id).putShort((short) type)
                    .putInt(type == RESPONSE ? seq : sequence++).putInt(body.length).putInt(result).put(body);
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (out) {
                out.write(message.array());
            }
        } catch (IOException e) {
            if (running) System.out.println("desktop: send failed: " + e.getMessage());
        }
    }

    /**
     * The display list: state ON, one display of --width x --height, primary and selected. A
     * display record is 1242 bytes; the fields the app reads are set, the rest are zero.
     */
    private byte[] displayState() {
        ByteBuffer state = le(5 + 1242).putShort((short) 1).put((byte) 0).put((byte) 1).put((byte) 1);
        int start = state.position();
        state.putInt(start + 8, width).putInt(start + 12, height);
        state.putShort(start + 20, (short) 0);
        state.putInt(start + 22, width).putInt(start + 26, height);
        String name = "Stand-in Display";
        state.putInt(start + 38, 1).putInt(start + 42, name.length());
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(nameBytes, 0, state.array(), start + 46, nameBytes.length);
        byte[] maker = "Stand-in GPU".getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(maker, 0, state.array(), start + 562, maker.length);
        state.putInt(start + 1074, 1);
        return state.array();
    }

    private synchronized void startFrames() {
        if (frames != null) frames.cancel(false);
        // One cursor shape at the middle: a 16 x 16 BGRA white square.
        byte[] shape = new byte[16 * 16 * 4];
        java.util.Arrays.fill(shape, (byte) 0xff);
        send(data, CURSOR_EVENT, DATA, 0, 0, packet(1 | 1 << 8, shape, width / 2, height / 2, 16, 16));
        frames = timer.scheduleAtFixedRate(this::sendFrame, 0, 1000 / fps, TimeUnit.MILLISECONDS);
    }

    /** One raw I420 frame: a luma ramp that moves right each frame, with a colour gradient. */
    private void sendFrame() {
        int n = frameNumber++;
        int cw = width / 2, ch = height / 2;
        byte[] image = new byte[width * height + 2 * cw * ch];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image[y * width + x] = (byte) (16 + ((x + 4 * n) % width) * 219 / width);
            }
        }
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                image[width * height + y * cw + x] = (byte) (64 + 128 * y / ch);
                image[width * height + cw * ch + y * cw + x] = (byte) (64 + 128 * x / cw);
            }
        }
        send(data, SCREEN_EVENT, DATA, 0, 0, packet(0, image, n, width, height, 1));
    }

    /**
     * A PacketHeader and its payload: byte type (0 IMAGE; for a cursor the visible flag), bytes 1
     * and 2 (cursor: shape updated, monochrome), uint32 payload length, six ints, the payload.
     */
    private static byte[] packet(int flags, byte[] payload, int value1, int value2, int value3, int value4) {
        ByteBuffer packet = le(31 + payload.length);
        packet.put((byte) flags).put((byte) (flags >> 8)).put((byte) (flags >> 16)).putInt(payload.length);
        packet.putInt(value1).putInt(value2).putInt(value3).putInt(value4).putInt(0).putInt(0).put(payload);
        return packet.array();
    }
}
