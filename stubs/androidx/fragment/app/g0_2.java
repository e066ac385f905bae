/*
 * Stand-in for Firestore's ParsedSetData (its shrunk name landed in this package): the parsed
 * fields (b), the field mask of a merge or null (c), and the transforms (d).
 */
package androidx.fragment.app;

import java.util.List;

import model.ObjectValue;
import mutation.FieldMask;

public final class g0_2 {
    public final ObjectValue b;
    public final FieldMask c;
    public final List<?> d;

    public g0_2(ObjectValue b, FieldMask c, List<?> d) {
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
