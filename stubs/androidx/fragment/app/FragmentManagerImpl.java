/*
 * Stand-in for AndroidX's FragmentManager implementation: x and E run the committed
 * transactions now.
 */
package androidx.fragment.app;

public class FragmentManagerImpl extends FragmentManager {
    public boolean x(boolean allowStateLoss) {
        boolean ran = !pending.isEmpty();
        for (BackStackRecord transaction : pending) added.putAll(transaction.adds);
        pending.clear();
        return ran;
    }

    public void E() {
        x(true);
    }
}
