/*
 * Sets up crash reporting and analytics when the process starts. The native listener library loads
 * with the class. onCreate attaches a crash log listener to the Crashes instance and starts the
 * Analytics and Crashes services through a lazily created ServiceRegistry singleton. It then asks
 * Crashes for a result through a DefaultFuture, whose value NativeCrashesCallback passes to the
 * native listener. Separately, createTracker builds analytics trackers from a lazily created
 * holder.
 */
package com.jalvalio.bypd;

import analytics.AnalyticsBase;
import analytics.AnalyticsInstance;
import analytics.AnalyticsTracker;

import android.app.Application;

import com.google.android.gms.internal.gtm.zzbx;
import com.google.android.gms.internal.gtm.zzfs;
import com.google.android.gms.internal.gtm.zzft;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import future.ConsumerRunnable;
import future.DefaultFuture;

import handlers.MainThread;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import reporting.CrashLogListener;

import services.CallbackRunnable;
import services.CompleteFutureRunnable;
import services.ServiceRegistry;

import tasks.CrashesFutureTask;

public class NTwomonApplication extends Application {

    static {
        // Loaded when the class initialises, before setupNativeCrashesListener can be called.
        System.loadLibrary("appcenter_breakpad_listener");
    }

    public static native void setupNativeCrashesListener(String dir_path);

    /**
     * Created on the first createTracker call and reused afterwards.
     */
    public AnalyticsInstance containerHolder;
    public AnalyticsTracker tracker;

    /**
     * Returns a new tracker on each call. Building and configuring it holds the shared holder's
     * lock, so concurrent calls do not interleave.
     */
    public final AnalyticsTracker createTracker() {
        if (containerHolder == null) {
            containerHolder = zzbx.zzg(this).zzc();
        }
        AnalyticsBase containerHolderUtil = containerHolder;
        synchronized (containerHolderUtil) {
            AnalyticsTracker newTracker = new AnalyticsTracker(containerHolderUtil.service);
            zzft config = (zzft) new zzfs(containerHolderUtil.service).zza(R.xml.global_tracker);
            // When the XML parse yields null, the tracker keeps its defaults.
            if (config != null) {
                newTracker.applyConfig(config);
            }
            newTracker.zzW();
            return newTracker;
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Without external storage there is no log folder to name.
        File logDir = getExternalFilesDir(null);
        String logDirPath = logDir == null ? null : logDir.getAbsolutePath();
        // The listener receives the path even when it is null.
        CrashLogListener crashLogListener = new CrashLogListener(this, logDirPath);
        Crashes crashes = Crashes.getInstance();
        // Set before the services start below, so the listener is already attached when they
        // start.
        synchronized (crashes) {
            crashes.l = crashLogListener;
        }
        Class[] services = {Analytics.class, Crashes.class};
        ServiceRegistry registry;
        // A class-level lock, so concurrent callers create at most one registry.
        synchronized (ServiceRegistry.class) {
            if (ServiceRegistry.instance == null) {
                ServiceRegistry.instance = new ServiceRegistry();
            }
            registry = ServiceRegistry.instance;
        }
        synchronized (registry) {
            registry.start(this, services);
        }

        Crashes instance = Crashes.getInstance();
        DefaultFuture resultFuture;
        synchronized (instance) {
            resultFuture = new DefaultFuture();
            final CrashesFutureTask serviceCallback = new CrashesFutureTask(instance, resultFuture);
            synchronized (instance) {
                CompleteFutureRunnable fallback = new CompleteFutureRunnable(resultFuture, null);
                // When this call returns false, the fallback runs at once on this thread.
                if (!instance.r(new CallbackRunnable(serviceCallback), fallback, fallback)) {
                    fallback.run();
                }
            }
        }

        // Hand the future's result to the native crash listener, now or once it completes
        final NativeCrashesCallback callback = new NativeCrashesCallback();
        synchronized (resultFuture) {
            while (true) {
                boolean isDone;
                try {
                    // A zero timeout polls the latch without blocking. If the latch has already
                    // counted down, the callback is posted to the main thread; otherwise it is
                    // queued on the future's consumer list, which is created on first use.
                    isDone = resultFuture.latch.await(0, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    continue;
                }
                if (isDone) {
                    MainThread.post(new ConsumerRunnable(resultFuture, callback));
                } else {
                    if (resultFuture.consumers == null) {
                        resultFuture.consumers = new LinkedList<>();
                    }
                    resultFuture.consumers.add(callback);
                }
                break;
            }
        }
    }

}
