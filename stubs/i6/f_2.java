/*
 * Stand-in for Firestore's MutationBatch: its mutations (d).
 */
package i6;

import java.util.List;

import mutation.Mutation;

public final class f_2 {
    public final List<Mutation> d;

    public f_2(List<Mutation> d) {
        this.d = d;
    }
}
