/*
 * Stand-in for the Play services Tasks API's executor type for task listeners.
 */
package tasks;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
