/*
 * Runs one TCP server connection per thread: run() binds a listening socket on the given port,
 * accepts a single peer and then reads a stream of frames, each a 20-byte header followed by a
 * body whose length the header gives. Each complete frame is decoded by MessageCodec and passed
 * on, either to readHandler or, for screen events, to a ReaderThread. Writes go the other way,
 * through send() or posted messages, to a WriteHandler on a separate HandlerThread, so socket
 * reads and writes run on different threads. The volatile status and stopping fields are shared
 * between the connection thread and callers of send(), isConnected() and stopSocket(). acceptor
 * and readHandler must be assigned before a peer connects.
 */
package app.net;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.NoSuchElementException;

import app.message.BaseMessage;
import app.message.MessageId;
import app.message.ShortcutMessage;
import app.message.StylusMessage;
import app.message.TouchMessage;
import app.message.FrameQueueCount;
import app.protocol.ConnectionState;
import app.protocol.ProtocolType;
import app.core.AppContext;
import app.log.Logger2;
import v1.MessageCodec;
import v1.ReaderThread;

/**
 * It provides TCP/IP socket communication.
 * And scheduling thread.
 */
public final class SocketThread extends Thread {
    /**
     * run() sets status to DISCONNECTED, then CONNECTED once a peer is accepted, then
     * DISCONNECTING during cleanup, and finally DISCONNECTED again; STATUS_NONE is not assigned
     * anywhere in this class.
     */
    public enum ConnectionStatus {
        STATUS_NONE, STATUS_CONNECTED, STATUS_DISCONNECTING, STATUS_DISCONNECTED
    }

    /**
     * The role fixes the buffer sizes and whether a ReaderThread is started. It also picks the
     * protocol type reported in the disconnect broadcast, and its numeric value is stored in arg2
     * of every decoded message.
     */
    public enum Role {
        CONTROL(0), DATA(1), NET_CONTROL(2), NET_DATA(3);

        public final int value;

        Role(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        // Reverse-lookup map for getting a role from a code
        public static final SparseArray<Role> BY_VALUE = new SparseArray<>();

        static {
            // Filled once when the class initialises; the values are distinct, so each code maps
            // to exactly one role, and SparseArray.get returns null for a code with no role.
            Role[] roles = Role.values();
            for (Role role : roles) {
                BY_VALUE.append(role.value, role);
            }
        }
    }

    public final Role role;
    public final int port;
    /**
     * Created in the constructor but only started in run(), and quitSafely() is called when run()
     * ends, so each instance drives one writer thread for one connection.
     */
    public HandlerThread writerThread = null;
    /**
     * Stays null until run() starts the writer looper; a send() made before that reaches
     * removeCallbacksAndMessages on null, and that NullPointerException is caught and logged.
     */
    public WriteHandler writeHandler = null;
    /**
     * Volatile because run() writes it on the connection thread while send(), isConnected() and
     * stopSocket() read it from other threads.
     */
    public volatile ConnectionStatus status = ConnectionStatus.STATUS_DISCONNECTED;

    public ServerSocket listenerSocket = null;

    public Socket connectedSocket = null;

    public DataInputStream input = null;
    public DataOutputStream output = null;
    /**
     * Called once per connection from notifyAcceptor(); when it is null at connect time, only a
     * warning is logged.
     */
    public ConnectionManager.SocketCallback acceptor = null;
    /**
     * Receives every decoded message that is not a screen event; if it is still null after
     * connect, run() throws a RuntimeException and the connection is torn down.
     */
    public Handler readHandler = null;
    public ReaderThread readerThread = null;

    /**
     * Set only by stopSocket(); it suppresses the disconnect broadcast and makes run() close a
     * listener that was created after the stop request.
     */
    public volatile boolean stopping;

    public SocketThread(int port, Role role) {
        this.port = port;
        this.role = role;
        writerThread = new HandlerThread(role + " SOCKET Writer", 5);
    }

    /**
     * Callable from any thread: closing the sockets makes a blocked accept() or read() in run()
     * throw an IOException, which ends the read loop. Each field is set to null in finally, even
     * when close() fails, so a second call does nothing.
     */
    public final void closeSockets() {
        if (this.connectedSocket != null) {
            try {
                if (!this.connectedSocket.isClosed()) {
                    this.connectedSocket.close();
                }
            } catch (IOException e) {
                Logger2.exception(e, "failed to close connectedSocket");
            } finally {
                this.connectedSocket = null;
            }
        }

        if (this.listenerSocket != null) {
            try {
                if (!this.listenerSocket.isClosed()) {
                    this.listenerSocket.close();
                }
            } catch (IOException e) {
                Logger2.exception(e, "failed to close listenerSocket");
            } finally {
                this.listenerSocket = null;
            }
        }
    }

    /**
     * The flag is set first so the finally block of run() skips the disconnect broadcast. The
     * caller then polls status every 100 ms for at most 300 tries (about 30 seconds) and returns
     * after that even if the thread has not reached DISCONNECTED.
     */
    public final void stopSocket() {
        this.stopping = true;
        this.closeSockets();
        this.interrupt();

        int count = 300;
        while ((this.status != ConnectionStatus.STATUS_DISCONNECTED) && count-- > 0) {
            SystemClock.sleep(100);
        }
    }

    /**
     * Status alone is not enough: it stays CONNECTED until the read loop exits, while another
     * thread may already have closed or cleared the socket.
     */
    public final boolean isConnected() {
        return this.status == ConnectionStatus.STATUS_CONNECTED && this.connectedSocket != null && this.connectedSocket.isConnected() && !this.connectedSocket.isClosed();
    }

    /**
     * The acceptor gets the raw output stream and runs on the connection thread; an IOException it
     * throws goes to run()'s catch and ends the connection.
     */
    public final void notifyAcceptor() throws IOException {
        if (this.acceptor != null) {
            this.acceptor.onConnected(this.output);
        } else {
            Logger2.warn("acceptor object is not exist. on %s .", this.role);
        }
    }

    /**
     * Queues the array to the writer thread without copying it, so the caller must not change it
     * until it is written. The result is that of Handler.sendMessage. When not connected, every
     * pending write is dropped and false is returned.
     */
    public final boolean send(byte[] buff) {
        if (ConnectionStatus.STATUS_CONNECTED == this.status) {
            final Message messageToSend = Message.obtain();
            messageToSend.what = WriteHandler.SEND_BYTEARRAY;
            messageToSend.obj = buff;
            return this.writeHandler.sendMessage(messageToSend);
        } else {
            try {
                this.writeHandler.removeCallbacksAndMessages(null);
            } catch (NullPointerException e) {
                Logger2.error("RemoveCallbacksAndMessage called by Null object");
            }
            return false;
        }
    }

    /**
     * Runs the whole life of one connection: bind, accept, read and dispatch frames until the
     * stream ends or fails, then clean up. The thread is not restarted, so a new connection needs
     * a new SocketThread.
     */
    @Override
    public final void run() {
        // Only CONTROL counts as USB; every other role is reported as Wi-Fi, and the value is used
        // only in the disconnect broadcast.
        final ProtocolType connectType = (this.role == Role.CONTROL ? ProtocolType.USB_PROTOCOL : ProtocolType.WIFI_PROTOCOL);

        /* Initiate Writer
         */
        this.writerThread.start();
        // getLooper() blocks until the writer thread has prepared its looper, so writeHandler is
        // usable as soon as it is assigned.
        this.writeHandler = new WriteHandler(this.writerThread.getLooper());

        Intent socketStateIntent =
                new Intent("com.jalvalio.bypd.CORE_STATE");

        this.status = ConnectionStatus.STATUS_DISCONNECTED;

        byte[] receiveBuff;
        ByteBuffer messageByteBuffer;
        byte[] headerByteBuffer;
        int receiveLength;

        try {
            this.listenerSocket = new ServerSocket();
            // Reuse-address lets a new listener bind the port while an earlier connection on it is
            // still closing; a timeout of 0 makes accept() wait indefinitely.
            this.listenerSocket.setReuseAddress(true);
            this.listenerSocket.setSoTimeout(0);
            this.listenerSocket.setReceiveBufferSize(1024 * 1024);
            this.listenerSocket.bind(new InetSocketAddress(this.port));
            // A stopSocket() made before the listener existed closed nothing: accept() then throws.
            if (this.stopping) this.listenerSocket.close();

            Logger2.info("(%s) Socket Listening Start", this.role);

            // Only one peer is accepted; the listener stays open until closeSockets() runs.
            this.connectedSocket = this.listenerSocket.accept();

            Logger2.info("(%s) Socket Connect", this.role);

            this.connectedSocket.setSoTimeout(0);
            this.connectedSocket.setReceiveBufferSize(3 * 1024 * 1024);
            this.connectedSocket.setSendBufferSize(1024 * 1024);
            // Nagle is disabled so small input-event writes go out at once, and SO_LINGER with 0
            // makes close() reset the connection and drop unsent data instead of waiting.
            this.connectedSocket.setTcpNoDelay(true);
            this.connectedSocket.setKeepAlive(true);
            this.connectedSocket.setSoLinger(true, 0);
            this.input = new DataInputStream(this.connectedSocket.getInputStream());
            this.output = new DataOutputStream(this.connectedSocket.getOutputStream());

            this.status = ConnectionStatus.STATUS_CONNECTED;
            // The acceptor is called once status is CONNECTED, so it may test isConnected() and
            // send(). The callback gets the output stream directly.
            notifyAcceptor();

            // Only the data roles get a ReaderThread, and it is fed only the screen-event messages
            // at the end of the parser.
            if (this.role == Role.DATA || this.role == Role.NET_DATA) {
                this.readerThread = new ReaderThread();
                this.readerThread.setPriority(Thread.MAX_PRIORITY);
                this.readerThread.setRole(this.role);
                this.readerThread.start();
            }

            if (this.readHandler == null)
                throw new RuntimeException("ReadHandler is not exist");

            // Control roles read up to 128 KiB per call into a 256 KiB accumulation buffer; data
            // roles read up to 1 MiB into 5 MiB. The accumulation capacity is also the largest
            // accepted body size.
            if (role == Role.CONTROL || role == Role.NET_CONTROL) {
                receiveBuff = new byte[128 * 1024];
                messageByteBuffer = ByteBuffer.wrap(new byte[256 * 1024]);
                headerByteBuffer = new byte[20];
            } else {
                receiveBuff = new byte[1024 * 1024];
                messageByteBuffer = ByteBuffer.wrap(new byte[5 * 1024 * 1024]);
                headerByteBuffer = new byte[20];
            }

            BaseMessage headerMessage = null;
            // true while a parsed header is waiting for its body
            boolean headerParsed = false;

            // The label lets the inner parser end the whole connection when a header is unusable.
            readLoop:
            while (null != this.connectedSocket) {
                if (connectedSocket.isClosed()) {
                    break;
                }

                // available() sets the read size. When it is zero, read() blocks for up to the
                // whole buffer. More pending bytes than receiveBuff, or than the space left after
                // the unparsed ones, holds are read in turns.
                final int readLimit = Math.min(receiveBuff.length, messageByteBuffer.remaining());
                // Example: with 3000 bytes available, a 128 KiB read buffer and 200 KiB free, up
                // to 3000 bytes are read; read() may still return fewer.
                receiveLength = Math.min(this.input.available(), readLimit);
                if (receiveBuff.length < receiveLength) {
                    Logger2.error("Read buffer is insufficient : %d", receiveBuff.length);
                    break;
                }
                try {
                    receiveLength = this.input.read(receiveBuff, 0, (receiveLength != 0) ? receiveLength : readLimit);
                } catch (NullPointerException | IndexOutOfBoundsException | IOException ne) {
                    Logger2.error("DataStream Exception occurred %s", ne.toString());
                    break;
                }

                // A negative count means the peer closed the stream, which ends the connection.
                if (receiveLength < 0) {
                    Logger2.error("ROLE : %s, read_len: %d", this.role, receiveLength);
                    break;
                }

                if (messageByteBuffer.remaining() < receiveLength) {
                    Logger2.error("Buffer remaining is insufficient : %d", messageByteBuffer.remaining());
                    break;
                }

                if (messageByteBuffer.array().length < receiveLength) {
                    Logger2.error("Buffer array is insufficient : %d", messageByteBuffer.array().length);
                    break;
                }

                // messageByteBuffer stays in write mode between reads, its position being the
                // count of unparsed bytes; each extraction below flips it, reads, and compacts it
                // back.
                messageByteBuffer.put(receiveBuff, 0, receiveLength);

                // Parse every complete message held in the buffer
                while (true) {
                    if (!headerParsed) {
                        if (messageByteBuffer.position() < 20) {
                            break;
                        }
                        // The header array is cleared and refilled from the first 20 unparsed
                        // bytes, which compact() then removes from the buffer.
                        Arrays.fill(headerByteBuffer, (byte) 0);
                        messageByteBuffer.flip();
                        messageByteBuffer.get(headerByteBuffer, 0, 20);
                        messageByteBuffer.compact();
                        headerMessage = new BaseMessage(headerByteBuffer);
                        // A header-only message is decoded with a null body and sent straight to
                        // readHandler, and parsing goes on with the next header. If decoding
                        // fails, the header is dropped and the parser waits for the next read.
                        if (headerMessage.getBodySize() == 0) {
                            // Message without a body
                            final Message readMessage = Message.obtain();
                            try {
                                readMessage.obj = (MessageCodec.decode(headerMessage.toBuffer(), null));
                            } catch (NullPointerException | IllegalArgumentException e) {
                                Logger2.error("Header message invalid");
                                headerMessage = null;
                                break;
                            }
                            readMessage.what = headerMessage.getMessageType().code;
                            readMessage.arg2 = this.role.getValue();
                            this.readHandler.sendMessage(readMessage);
                            headerMessage = null;
                            continue;
                        }
                        // The body length is taken from getBodySize(). A body larger than the
                        // accumulation buffer could never be completed, so the whole read loop
                        // ends.
                        if (headerMessage.getBodySize() < 0 || headerMessage.getBodySize() > messageByteBuffer.capacity()) {
                            Logger2.error("Message body size is invalid : %d", headerMessage.getBodySize());
                            headerMessage = null;
                            break readLoop;
                        }
                        // The header arrival time is taken from elapsedRealtime(), a monotonic
                        // clock, and matched to the later body time by sequence number.
                        if (headerMessage.getMessageId() == MessageId.BYPD_MESSAGE_ID_SCREEN_EVENT) {
                            long systemTime = SystemClock.elapsedRealtime();
                            AppContext.getLatencyTracker().onHeaderReceived(headerMessage.getSequence(), headerMessage.getBodySize(), systemTime);
                        }
                        headerParsed = true;
                    }

                    int recvSize = headerMessage.getBodySize();
                    // Example: a 1000-byte body with 600 bytes buffered breaks out here;
                    // headerParsed stays true, so the next read appends and this check is repeated
                    // without re-reading the header.
                    if (messageByteBuffer.position() < recvSize) {
                        break;
                    }
                    ByteBuffer bodyBuffer;
                    try {
                        // If the pool rejects the size, the header and its body are discarded
                        // and parsing waits for the next read.
                        bodyBuffer = ByteBufferPool.obtain(recvSize);
                    } catch (IllegalArgumentException e) {
                        Logger2.error("Exception : " + e.toString());
                        // Example: for a rejected size of 4096, flip, position(4096) and compact
                        // drop exactly the body bytes and keep any bytes that follow it.
                        messageByteBuffer.flip();
                        messageByteBuffer.position(recvSize);
                        messageByteBuffer.compact();
                        headerParsed = false;
                        headerMessage = null;
                        break;
                    }

                    byte[] bodyByteBuffer = bodyBuffer.array();
                    if (bodyByteBuffer.length < 0) {
                        Logger2.error("message_body_byte_buffer length insufficient : %d", bodyByteBuffer.length);
                        break;
                    }
                    // Exactly recvSize bytes are copied to the start of the pooled array; bytes
                    // after the body stay buffered for the next frame.
                    messageByteBuffer.flip();
                    messageByteBuffer.get(bodyByteBuffer, 0, recvSize);
                    messageByteBuffer.compact();

                    final Message readMessage = Message.obtain();
                    try {
                        readMessage.obj = (MessageCodec.decode(headerMessage.toBuffer(), bodyBuffer));
                    } catch (NullPointerException | IllegalArgumentException e) {
                        Logger2.error("Invalid Message header : " + e.toString());
                        // The frame's bytes are already consumed, so only the pooled body buffer
                        // has to be returned here.
                        ByteBufferPool.release(bodyBuffer);
                        headerParsed = false;
                        headerMessage = null;
                        break;
                    }
                    readMessage.what = headerMessage.getMessageType().code;
                    readMessage.arg2 = this.role.getValue();
                    // Screen events go to the ReaderThread queue instead of readHandler, after the
                    // frame counters and the body arrival time are recorded. On success the pooled
                    // body buffer travels with the decoded message and is not released here.
                    if (headerMessage.getMessageId() == MessageId.BYPD_MESSAGE_ID_SCREEN_EVENT) {
                        AppContext.getLatencyTracker().onFrame();
                        long systemTime = SystemClock.elapsedRealtime();
                        AppContext.getLatencyTracker().onBodyReceived(headerMessage.getSequence(), headerMessage.getBodySize(), systemTime);
                        AppContext.ffmpeg.increaseDelayedFrameCount();
                        if (readerThread != null) {
                            readerThread.enqueue(readMessage);
                        }
                    } else {
                        this.readHandler.sendMessage(readMessage);
                    }

                    // Reset after every delivered body so the next pass starts with a header.
                    headerParsed = false;
                    headerMessage = null;
                }
            }
        } catch (IOException | NullPointerException | IllegalArgumentException | SecurityException e) {
            // A close done by stopSocket() also lands here as an IOException. The wrapped
            // exception is only attached to the intent, which is broadcast only for control roles
            // that were not stopped.
            Logger2.exception(e, "MSG : %s on ( %s )", e.getLocalizedMessage(), this.role);
            socketStateIntent.putExtra("IOException", new IOException(AppContext.getString("B00031"), e));
        } finally {
            // The order matters: DISCONNECTING makes send() refuse and purge new writes, the
            // reader is shut down, queued writes are dropped and the writer looper quits, and only
            // then are the sockets closed.
            this.status = ConnectionStatus.STATUS_DISCONNECTING;

            if (this.readerThread != null) {
                this.readerThread.shutdown();
            }

            try {
                this.writeHandler.removeCallbacksAndMessages(null);
            } catch (NullPointerException e) {
                Logger2.error("RemoveCallbacksAndMessage called by Null object");
            }

            writerThread.quitSafely();

            this.closeSockets();

            // The disconnect is broadcast only when the connection ended without stopSocket(), and
            // only for control roles.
            if (!this.stopping) {
                if ((role == Role.CONTROL || role == Role.NET_CONTROL)) {
                    try {
                        socketStateIntent.putExtra("ROLE", this.role)
                                .putExtra("STATE", ConnectionState.SOCKET_DISCONNECTED)
                                .putExtra("SUB_STATE", ConnectionState.DisconnectReason.SOCKET_CLOSED)
                                .putExtra("CONNECT_TYPE", connectType);
                        AppContext.broadcaster.sendBroadcast(socketStateIntent);
                    } catch (NoSuchElementException nse) {
                        Logger2.exception(nse, "failed to get LocalBroadcastManager instance", new Object[0]);
                    }
                }
            }
        }

        // Set last, after all cleanup, because stopSocket() waits for this value.
        this.status = ConnectionStatus.STATUS_DISCONNECTED;

        Logger2.debug("( %s ) socket run stop", this.role);
    }

    /**
     * Runs on writerThread, so every write to output happens one at a time on that thread, apart
     * from any writes the acceptor makes; output is read from the outer field on each message.
     */
    public class WriteHandler extends Handler {
        private static final int SEND_BYTEARRAY = 0;
        /**
         * Other code posts a pooled message object as obj, with arg1 holding its message id code;
         * ids other than the four handled below are ignored.
         */
        public static final int SEND_JUSTDATA_MESSAGE = 1;

        WriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (message.what == SEND_BYTEARRAY) {
                    byte[] writeBuff = (byte[]) message.obj;
                    output.write(writeBuff);
                } else if (message.what == SEND_JUSTDATA_MESSAGE) {
                    // Dispatch on the message id
                    switch (MessageId.BY_CODE.get(message.arg1)) {

                        case BYPD_MESSAGE_ID_FRAME_QUEUE_COUNT: {
                            final FrameQueueCount frameQueueCount = (FrameQueueCount) message.obj;
                            output.write(frameQueueCount.toBytes());
                            // After a write the object is returned to its pool; in the keyboard
                            // and stylus cases the inner event is recycled and the field set to
                            // null first, so a pooled instance holds no stale event.
                            FrameQueueCount.POOL.release(frameQueueCount);
                            break;
                        }

                        case BYPD_MESSAGE_ID_KEYBOARD_EVENT: {
                            final ShortcutMessage shortcutMessage = (ShortcutMessage) message.obj;
                            output.write(shortcutMessage.toBytes());
                            shortcutMessage.shortcut.recycle();
                            shortcutMessage.shortcut = null;
                            ShortcutMessage.POOL.release(shortcutMessage);
                            break;
                        }
                        case BYPD_MESSAGE_ID_STYLUS_EVENT: {
                            final StylusMessage stylusMessage = (StylusMessage) message.obj;
                            output.write(stylusMessage.toBytes());
                            stylusMessage.stylus.recycle();
                            stylusMessage.stylus = null;
                            StylusMessage.POOL.release(stylusMessage);
                            break;
                        }
                        case BYPD_MESSAGE_ID_TOUCH_EVENT: {
                            final TouchMessage touchMessage = (TouchMessage) message.obj;
                            output.write(touchMessage.toBytes());
                            // Touch messages are recycled through their own recycle() instead of a
                            // pool release.
                            touchMessage.recycle();
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // Write failures are only logged; the connection itself ends when the read loop in
                // run() fails.
                Logger2.exception(e, "failed to write ( %s ) socket", role);
            }
        }
    }
}
