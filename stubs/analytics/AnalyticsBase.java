/*
 * Stand-in for Google Analytics' base of its instance classes: the service holder.
 */
package analytics;

import com.google.android.gms.internal.gtm.zzbx;

public class AnalyticsBase {
    public final zzbx service;

    public AnalyticsBase(zzbx service) {
        this.service = service;
    }
}
