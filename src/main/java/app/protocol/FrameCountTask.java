package app.protocol;

import android.os.Message;

import app.core.AppContext;
import app.log.Logger2;
import app.message.FrameQueueCount;
import app.net.SocketThread;

import java.util.TimerTask;

/**
 * Timer task that sends this period's delayed frame and render counts, and their per-sample
 * averages, to the current socket session.
 */
public final class FrameCountTask extends TimerTask {
    public final FrameQueueCounter counter;

    public FrameCountTask(FrameQueueCounter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        SocketThread session = AppContext.connectionManager.getActiveSocket();

        // The session is stored even when it is null or disconnected, and later log lines read it
        // from here.
        counter.session = session;
        if(session == null) return;
        else if(!session.isConnected()) {
            Logger2.warn("%s is not connected", counter.session);
            return;
        }
        
        int delayedFrame = AppContext.ffmpeg.getDelayedFrameCount();
        int delayedRender = AppContext.ffmpeg.getDelayedRenderCount();

        int avgDelayedFrame = 0;
        // Skipped when there are no samples, which avoids a division by zero; integer division
        // truncates, so a sum of 30 over 4 samples gives 7.
        if(counter.sampleCount != 0) {
            counter.lock.lock();
            avgDelayedFrame = (int) (counter.delayedFrameSum / counter.sampleCount);
            counter.lock.unlock();
        }

        int avgDelayedRender = 0;
        if(counter.sampleCount != 0) {
            counter.lock.lock();
            avgDelayedRender = (int) (counter.delayedRenderSum / counter.sampleCount);
            counter.lock.unlock();
        }

        // The pool may be empty; in that case a new count is allocated and logged.
        FrameQueueCount queueCount = FrameQueueCount.POOL.acquire();
        if(queueCount == null) {
            queueCount = new FrameQueueCount(delayedFrame, delayedRender, avgDelayedFrame, avgDelayedRender);
            Logger2.info("NOTI_FRAME_QUEUE_COUNT allocated");
        }
        else {
            // A pooled count is reused: left, top, right and bottom carry the four counts in the
            // same order as the constructor.
            queueCount.left = delayedFrame;
            queueCount.top = delayedRender;
            queueCount.right = avgDelayedFrame;
            queueCount.bottom = avgDelayedRender;
        }

        SocketThread target = counter.session;
        boolean sent;
        // When not connected, pending handler messages are dropped and the count goes back to the
        // pool.
        if(target.status != SocketThread.ConnectionStatus.STATUS_CONNECTED) {
            try {
                target.writeHandler.removeCallbacksAndMessages(null);
            } catch (NullPointerException e) {
                Logger2.error("RemoveCallbacksAndMessage called by Null object");
            }
            sent = false;
        }
        else {
            Message message = Message.obtain();
            message.what = SocketThread.WriteHandler.SEND_JUSTDATA_MESSAGE;
            message.arg1 = queueCount.header.messageId.code;
            message.obj = queueCount;
            sent = target.writeHandler.sendMessage(message);
        }

        // The count returns to the pool only if the handler did not take it; after a successful
        // send the handler owns it.
        if(sent == false) {
            Logger2.warn("Failed to send NOTI_FRAME_QUEUE_COUNT on %s", counter.session);
            FrameQueueCount.POOL.release(queueCount);
        }

        // Sums reset every run, so each average covers a single timer period.
        counter.delayedFrameSum = 0;
        counter.delayedRenderSum = 0;
        counter.sampleCount = 0;
    }
}
