/*
 * Stand-in for App Center's DefaultAppCenterFuture: completes once (latch); the consumers queued
 * before that get the value on the main thread.
 */
package future;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import handlers.MainThread;

public final class DefaultFuture {
    public final CountDownLatch latch = new CountDownLatch(1);
    public LinkedList<ResultConsumer> consumers;
    public Object value;

    public synchronized void complete(Object result) {
        if (latch.getCount() == 0) return;
        value = result;
        latch.countDown();
        if (consumers != null) {
            for (ResultConsumer consumer : consumers) MainThread.post(new ConsumerRunnable(this, consumer));
            consumers = null;
        }
    }
}
