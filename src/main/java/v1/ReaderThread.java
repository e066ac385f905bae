/*
 * Decodes the screen packets that a socket thread hands over, using a thread of its own. enqueue
 * adds Messages to an unbounded queue. run takes them one at a time. decode checks the 31-byte
 * header's payload length and passes the payload to AppContext.ffmpeg. drop returns each message's
 * pooled buffer. Every message leaves the queue through take or poll, so it is dropped once,
 * either by run or by shutdown's drain.
 */
package v1;

import android.os.Message;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import app.core.AppContext;
import app.log.Logger2;
import app.message.PacketHeader;
import app.net.ByteBufferPool;
import app.net.SocketThread;
import app.protocol.FrameQueueCounter;
import com.jalvalio.bypd.jni.FFmpeg;

/**
 * Feeds the SCREEN_EVENT messages of one data socket to the decoder, in order, off the socket's
 * thread. The body is a PacketHeader (31 bytes) and its payload; the packet type goes to
 * FFmpeg.sendPacket as its flags. While the display is stopped the frames are dropped.
 */
public final class ReaderThread extends Thread {
    private final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
    /**
     * This is set after construction and used only in the thread name and the log lines, so it
     * reads null if setRole is never called.
     */
    private SocketThread.Role role;
    /**
     * It is volatile so that the run loop sees the false written by shutdown on another thread.
     */
    private volatile boolean running = true;

    public ReaderThread() {
        super("SCREEN Reader");
    }

    public void setRole(SocketThread.Role role) {
        this.role = role;
        setName(role + " SCREEN Reader");
    }

    public void enqueue(Message message) {
        queue.add(message);
    }

    /** Stops the thread and drops the frames still queued. */
    public void shutdown() {
        running = false;
        // The interrupt wakes run out of queue.take, which would otherwise block on an empty queue
        // and never recheck running.
        interrupt();
        Message message;
        while ((message = queue.poll()) != null) {
            drop(message);
        }
    }

    @Override
    public void run() {
        while (running) {
            Message message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            // Each Message must carry a MessageCodec.Received whose buffer holds the whole body,
            // header first.
            ByteBuffer body = ((MessageCodec.Received) message.obj).buffer;
            try {
                decode(body);
            } catch (RuntimeException e) {
                Logger2.exception(e, "bad screen packet on %s", role);
            } finally {
                // This runs even when decode throws, so the pooled buffer and the delayed-frame
                // count are given back for bad packets too.
                drop(message);
            }
        }
        Logger2.debug("( %s ) reader stop", role);
    }

    private void decode(ByteBuffer body) {
        FFmpeg ffmpeg = AppContext.ffmpeg;
        if (body.limit() < 31 || ffmpeg == null) return;
        byte[] packet = body.array();
        // Bytes 3 to 6 hold the little-endian payload length, and a set top bit makes it negative.
        // Example: a 34-byte body passes a length of 3 (34 - 31 = 3) but refuses a length of 4.
        int payloadLength = (packet[3] & 0xff) | (packet[4] & 0xff) << 8 | (packet[5] & 0xff) << 16 | (packet[6] & 0xff) << 24;
        if (payloadLength < 0 || payloadLength > body.limit() - 31) {
            Logger2.warn("screen payload length %d exceeds the body %d", payloadLength, body.limit());
            return;
        }
        // While the display is stopped, the packet is discarded after the length check and no
        // counter sample is taken.
        if (AppContext.dataCore != null && AppContext.dataCore.stopped) return;
        PacketHeader header = new PacketHeader(packet);
        if (header.payload != null) {
            ffmpeg.sendPacket(header.type, header.payload.array(), 0, payloadLength);
        }
        FrameQueueCounter counter = AppContext.frameQueueCounter;
        if (counter != null) {
            counter.lock.lock();
            counter.delayedFrameSum += ffmpeg.getDelayedFrameCount();
            counter.delayedRenderSum += ffmpeg.getDelayedRenderCount();
            counter.sampleCount++;
            counter.lock.unlock();
        }
    }

    /** Every queued frame was counted as delayed by the socket; this uncounts it. */
    private static void drop(Message message) {
        ByteBufferPool.release(((MessageCodec.Received) message.obj).buffer);
        if (AppContext.ffmpeg != null) AppContext.ffmpeg.decreaseDelayedFrameCount();
        message.recycle();
    }
}
