/*
 * Stand-in for Google Analytics' GoogleAnalytics instance.
 */
package analytics;

import com.google.android.gms.internal.gtm.zzbx;

public final class AnalyticsInstance extends AnalyticsBase {
    public AnalyticsInstance(zzbx service) {
        super(service);
    }
}
