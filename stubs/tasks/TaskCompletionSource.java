/*
 * Stand-in for the Play services Tasks API's TaskCompletionSource: the producer's side of a task.
 */
package tasks;

public class TaskCompletionSource<T> {
    public final TaskImpl<T> task = new TaskImpl<>();

    public void setResult(T result) {
        task.setResult(result);
    }

    public void setException(Exception e) {
        task.setException(e);
    }
}
