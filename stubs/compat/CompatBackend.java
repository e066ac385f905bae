/*
 * Stand-in for the compatibility platform backend, for a given API level.
 */
package compat;

import backend.Backend;

public class CompatBackend extends Backend {
    public final int apiLevel;

    public CompatBackend(int apiLevel) {
        this.apiLevel = apiLevel;
    }
}
