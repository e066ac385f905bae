/*
 * Stand-in for Firebase measurement's upload times (ms): last success, last failure, last time
 * the server was busy.
 */
package app.measure;

public final class UploadPreferences {
    /** One stored time. */
    public static final class LongPref {
        public long value;

        public void set(long value) {
            this.value = value;
        }
    }

    public final LongPref lastUploadSuccess = new LongPref();
    public final LongPref lastUploadFailure = new LongPref();
    public final LongPref lastServerBusy = new LongPref();
}
