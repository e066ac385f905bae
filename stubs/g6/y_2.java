/*
 * Stand-in for Firestore's MutationQueue: its batches (k) and start.
 */
package g6;

import java.util.ArrayList;
import java.util.List;

public final class y_2 {
    private final List<i6.f_2> batches = new ArrayList<>();
    public boolean started;

    public List<i6.f_2> k() {
        return new ArrayList<>(batches);
    }

    public void start() {
        started = true;
    }
}
