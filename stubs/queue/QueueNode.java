/*
 * Stand-in for EventBus' PendingPost as a queue node: the next node.
 */
package queue;

public class QueueNode {
    public QueueNode next;
}
