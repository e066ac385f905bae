/*
 * A Runnable holding a KeyExchange and a timestamp. run() casts keyExchange.clientAppType to
 * MeasurementClient and submits a new Task(2, this) to that client's worker.
 */
package app.measure;

import app.message.KeyExchange;
import app.task.Task;

public final class PostTask implements Runnable {
    public final KeyExchange keyExchange;
    public final long timestampMs;

    public PostTask(final KeyExchange keyExchange, final long timestampMs) {
        this.keyExchange = keyExchange;
        this.timestampMs = timestampMs;
    }

    @Override
    public final void run() {
        ((MeasurementClient)keyExchange.clientAppType).getWorker().execute(new Task(2, this));
    }
}
