/*
 * Stand-in for the Play services Tasks API's Tasks helper: waits for a task off the main thread.
 */
package tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> T await(TaskImpl<T> task) throws ExecutionException, InterruptedException {
        // Play services' await throws IllegalStateException on the main thread; no such check
        // here.
        task.waitForCompletion();
        if (task.isSuccessful()) return task.getResult();
        throw new ExecutionException(task.getException());
    }
}
