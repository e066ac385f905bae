/*
 * Stand-in for the immutable list that the Play Billing library carries (a shaded Guava
 * ImmutableList): a read-only list; c is the empty list's iterator.
 */
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class f4_2 extends AbstractList<Object> {
    public static final d4_2 c = new d4_2();

    private final List<Object> items;

    public f4_2(Collection<?> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
