/*
 * Stand-in for Google Analytics' Tracker: keeps the configuration it is given and logs it when
 * initialised (no hit is sent anywhere).
 */
package analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.android.gms.internal.gtm.zzbx;
import com.google.android.gms.internal.gtm.zzft;

public final class AnalyticsTracker {
    public final Map<String, String> settings = new LinkedHashMap<>();

    public AnalyticsTracker(zzbx service) {
    }

    public void applyConfig(zzft config) {
        settings.putAll(config.values);
    }

    /** Initialises the tracker. */
    public void zzW() {
        Log.i("GAv4", "tracker initialised " + settings);
    }
}
