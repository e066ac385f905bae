/*
 * Stand-in for the Play libraries' listener registry: listeners kept under a lock.
 */
package support;

import java.util.ArrayList;
import java.util.Collection;

public final class TaskRegistry {
    public final Object lock = new Object();
    public final Collection<Object> listeners = new ArrayList<>();
}
