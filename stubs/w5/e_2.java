/*
 * Stand-in for Firebase's ImmutableSortedSet: h adds an element to a copy.
 */
package w5;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class e_2 {
    public final Set<Object> elements;

    public e_2(Set<Object> elements) {
        this.elements = Collections.unmodifiableSet(elements);
    }

    public e_2 h(Object element) {
        // Keeps insertion order, whereas Firebase's ImmutableSortedSet keeps its elements in
        // comparator order.
        Set<Object> more = new LinkedHashSet<>(elements);
        more.add(element);
        return new e_2(more);
    }
}
