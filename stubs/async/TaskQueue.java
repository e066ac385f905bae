/*
 * Stand-in for Firestore's AsyncQueue: runs the client's jobs in order on its own single thread,
 * at once or after a delay.
 */
package async;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskQueue {
    /** What a delayed job is for. */
    public enum TimerId {
        GARBAGE_COLLECTION
    }

    /** A queued job. */
    public static final class DelayedTask {
        public final TaskQueue this$0;
        public final Runnable action;
        public Future<?> future;

        DelayedTask(TaskQueue queue, Runnable action) {
            this.this$0 = queue;
            this.action = action;
        }

        public void markDone() {
            future = null;
        }
    }

    public final Object lock = new Object();
    private volatile Thread thread;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread queueThread = new Thread(runnable, "FirestoreWorker");
        queueThread.setDaemon(true);
        thread = queueThread;
        return queueThread;
    });

    public void enqueue(Runnable job) {
        a(null, 0L, job);
    }

    /** Runs the job on the queue after the delay. */
    public void a(TimerId timerId, long delayMs, Runnable job) {
        // The timer id is ignored here; Firestore's queue keeps delayed tasks by it so they can be
        // found, run early or cancelled.
        final DelayedTask task = new DelayedTask(this, job);
        synchronized (lock) {
            task.future = executor.schedule(() -> {
                task.markDone();
                task.action.run();
            }, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    public void verifyOnQueueThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Not on the Firestore queue thread: " + Thread.currentThread().getName());
        }
    }
}
