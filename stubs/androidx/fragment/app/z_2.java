/*
 * Stand-in for AndroidX's FragmentManager implementation: x and E run the committed
 * transactions now.
 */
package androidx.fragment.app;

public class z_2 extends a0_2 {
    public boolean x(boolean allowStateLoss) {
        boolean ran = !pending.isEmpty();
        for (a_2 transaction : pending) added.putAll(transaction.adds);
        pending.clear();
        return ran;
    }

    public void E() {
        x(true);
    }
}
