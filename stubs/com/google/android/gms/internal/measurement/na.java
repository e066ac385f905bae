/*
 * Stand-in for one of Firebase measurement's flag sets: d() reads the flag, off unless a
 * configuration turned it on (none does here).
 */
package com.google.android.gms.internal.measurement;

public final class na {
    public boolean enabled;

    public Object d() {
        return enabled;
    }
}
