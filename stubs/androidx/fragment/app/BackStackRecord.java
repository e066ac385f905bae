/*
 * Stand-in for AndroidX's BackStackRecord (a fragment transaction): f adds a fragment under a
 * tag, d commits.
 */
package androidx.fragment.app;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BackStackRecord {
    private final FragmentManager manager;
    final Map<String, Fragment> adds = new LinkedHashMap<>();

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * containerId and op are ignored, whereas AndroidX uses them to place the fragment and choose
     * the operation.
     */
    public void f(int containerId, Fragment fragment, String tag, int op) {
        adds.put(tag, fragment);
    }

    public int d(boolean allowStateLoss) {
        manager.pending.add(this);
        return 0;
    }
}
