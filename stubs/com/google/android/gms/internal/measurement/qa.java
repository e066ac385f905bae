/*
 * Stand-in for one of Firebase measurement's flag holders: c supplies the flags (ua).
 */
package com.google.android.gms.internal.measurement;

public final class qa {
    public static final qa c = new qa();

    private final ua flags = new ua();

    public Object zza() {
        return flags;
    }
}
