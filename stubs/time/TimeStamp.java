/*
 * Stand-in for Firebase's Timestamp: seconds and nanoseconds since the epoch.
 */
package time;

import java.util.Date;

public final class TimeStamp {
    public final long seconds;
    public final int nanoseconds;

    public TimeStamp(Date date) {
        // Firebase's Timestamp rejects dates outside years 1 to 9999; this stub has no range
        // check.
        long millis = date.getTime();
        seconds = Math.floorDiv(millis, 1000L);
        nanoseconds = (int) Math.floorMod(millis, 1000L) * 1000000;
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
