/*
 * Stand-in for the analytics measurement client inlined in the first commit's library code: it
 * runs the work handed to it on one worker thread.
 */
package app.measure;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MeasurementClient {
    private final Executor worker = Executors.newSingleThreadExecutor();

    public Executor getWorker() {
        return worker;
    }
}
