/*
 * Stand-in for the Play services Tasks API's Task: the result of an asynchronous operation, read
 * once it has completed. TaskImpl is the one implementation.
 */
package tasks;

import java.util.concurrent.Executor;

public abstract class Task<T> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws (wrapping its exception) for a failed one. */
    public abstract T getResult();

    public abstract Exception getException();

    /** A task completed with what the continuation returns (or throws) once this one completes. */
    public abstract <R> Task<R> continueWith(Executor executor, Continuation continuation);
}
