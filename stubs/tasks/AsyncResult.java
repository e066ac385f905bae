/*
 * Stand-in for the Play Core library's Task (the app-update task): completes once and hands
 * itself to each listener entry queued in b. b() hands it on once it is complete.
 */
package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class AsyncResult {
    /** A listener entry (SuccessListenerEntry, FailureListenerEntry). */
    public interface Entry {
        void deliver(AsyncResult task);
    }

    /** The listener queue. */
    public static final class Listeners {
        private final ConcurrentLinkedQueue<Entry> queue = new ConcurrentLinkedQueue<>();

        /** Queues an entry. */
        public void c(Entry entry) {
            queue.add(entry);
        }
    }

    public final Listeners b = new Listeners();

    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
        }
        b();
    }

    public void setException(Exception e) {
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            exception = e;
        }
        b();
    }

    /** Hands the task to every queued entry once it is complete. */
    public void b() {
        synchronized (this) {
            if (!complete) return;
        }
        Entry entry;
        while ((entry = b.queue.poll()) != null) entry.deliver(this);
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
