/*
 * Stand-in for one of Firebase measurement's flag holders: c supplies the flags (va).
 */
package com.google.android.gms.internal.measurement;

public final class wa {
    public static final wa c = new wa();

    private final va flags = new va();

    public Object zza() {
        return flags;
    }
}
