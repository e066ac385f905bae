/*
 * Stand-in for Firebase measurement's service container: its upload times and log, and the
 * checks that a part is present.
 */
package app.measure;

public final class AppContainer {
    public final UploadPreferences preferences;
    public final MeasurementLog log;

    public AppContainer(UploadPreferences preferences, MeasurementLog log) {
        this.preferences = preferences;
        this.log = log;
    }

    public static void requireReady(Object part) {
        if (part == null) throw new IllegalStateException("Component not created");
    }

    public static void requireActive(Object part) {
        if (part == null) throw new IllegalStateException("Component not created");
    }
}
