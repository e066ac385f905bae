/*
 * Stand-in for Google Analytics' service holder: one per process, over the app's context.
 * zzc() gives the GoogleAnalytics instance.
 */
package com.google.android.gms.internal.gtm;

import android.content.Context;

import analytics.AnalyticsInstance;

public final class zzbx {
    private static zzbx instance;

    public final Context context;
    private final AnalyticsInstance analytics;

    private zzbx(Context context) {
        this.context = context;
        this.analytics = new AnalyticsInstance(this);
    }

    public static synchronized zzbx zzg(Context context) {
        if (instance == null) instance = new zzbx(context.getApplicationContext());
        return instance;
    }

    public AnalyticsInstance zzc() {
        return analytics;
    }
}
