/*
 * Stand-in for one of Firebase measurement's flag holders: c supplies the flags (na).
 */
package com.google.android.gms.internal.measurement;

public final class ka {
    public static final ka c = new ka();

    private final na flags = new na();

    public Object zza() {
        return flags;
    }
}
