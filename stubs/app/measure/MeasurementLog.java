/*
 * Stand-in for Firebase measurement's log: its verbose and error emitters.
 */
package app.measure;

import android.util.Log;

public final class MeasurementLog {
    public final LogEmitter verbose;
    public final LogEmitter error;

    public MeasurementLog(Logger logger) {
        verbose = new LogEmitter(logger, Log.VERBOSE, false, false);
        error = new LogEmitter(logger, Log.ERROR, true, false);
    }
}
