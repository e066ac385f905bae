/*
 * Stand-in for one of Firebase measurement's flag sets: a() reads the flag, off unless a
 * configuration turned it on (none does here).
 */
package com.google.android.gms.internal.measurement;

public final class va {
    public boolean enabled;

    public Object a() {
        return enabled;
    }
}
