/*
 * Takes the crash future's result as a String and, when it is non-null, starts the native crash
 * listener with it.
 */
package com.jalvalio.bypd;

import future.ResultConsumer;

public final class NativeCrashesCallback implements ResultConsumer {
    @Override
    public final void accept(Object value) {
        String log = (String) value;
        if (log != null) {
            NTwomonApplication.setupNativeCrashesListener(log);
        }
    }
}
