/*
 * Stand-in for the Play Core library's executor type for task listeners.
 */
package h5;

import java.util.concurrent.Executor;

public interface n_2 extends Executor {
}
