/*
 * Stand-in for one of Firebase measurement's flag holders: c supplies the flags (t6_2).
 */
package com.google.android.gms.internal.measurement;

public final class u6_2 {
    public static final u6_2 c = new u6_2();

    private final t6_2 flags = new t6_2();

    public Object zza() {
        return flags;
    }
}
