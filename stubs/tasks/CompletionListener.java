/*
 * Stand-in for the Play services Tasks API's OnCompleteListener: told of a task once it has
 * completed, successful or not.
 */
package tasks;

public interface CompletionListener {
    void onTaskDone(Task task);
}
