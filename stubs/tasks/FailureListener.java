/*
 * Stand-in for the Play services Tasks API's OnFailureListener (the Play Core update task's
 * failure listener too).
 */
package tasks;

public interface FailureListener {
    void onFailure(Exception e);
}
