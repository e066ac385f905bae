/*
 * Stand-in for the Play services Tasks API's Continuation: maps a completed task to the next
 * task's result.
 */
package tasks;

public interface Continuation {
    Object then(Task task) throws Exception;
}
