/*
 * Stand-in for AndroidX's FragmentManager: the added fragments by tag (D finds one) and the
 * committed transactions waiting to run.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    final Map<String, Fragment> added = new HashMap<>();
    final List<BackStackRecord> pending = new ArrayList<>();

    public Fragment D(String tag) {
        return added.get(tag);
    }
}
