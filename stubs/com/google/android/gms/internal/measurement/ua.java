/*
 * Stand-in for one of Firebase measurement's flag sets: b() reads the flag, off unless a
 * configuration turned it on (none does here).
 */
package com.google.android.gms.internal.measurement;

public final class ua {
    public boolean enabled;

    public Object b() {
        return enabled;
    }
}
