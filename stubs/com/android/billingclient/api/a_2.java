/*
 * Stand-in for the Play Billing library's BillingClientImpl, whose calls the app inlines. It
 * keeps their state and runs their requests against the in-process store
 * (billingcore.BillingStore): each request runs on a worker thread and posts its answer to the
 * main looper. State b: 0 disconnected, 1 connecting, 2 connected, 3 closed. The feature flags
 * (j l m o p q r t) are set when the Play service connects.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import billingcore.PurchaseUpdateListener;
import billingcore.ResultListener;

import com.google.android.gms.internal.play_billing.u_2;

public class a_2 {
    public volatile int b;
    public final String c = "stand-in";
    public final Handler d_3 = new Handler(Looper.getMainLooper());
    public final s7.b_2 e;
    public final Context f;
    public final ResultListener g = new ResultListener();
    public ServiceConnection i;
    public boolean j, l, m, o, p, q, r, t;

    public final PurchaseUpdateListener listener;
    private final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PlayBillingLibrary");
        thread.setDaemon(true);
        return thread;
    });

    public a_2(Context context, PurchaseUpdateListener listener) {
        this.f = context.getApplicationContext();
        this.listener = listener;
        l1.k_2 receiver = new l1.k_2(listener);
        this.e = new s7.b_2(f, receiver);
        receiver.d_3 = e;
    }

    /** isReady */
    public boolean W() {
        return b == 2 && i != null;
    }

    /** The handler that requests answer on. */
    public Handler X() {
        return d_3;
    }

    /** The result for a request that could not be started. */
    public c_2 Y() {
        return b == 0 || b == 3 ? d.k : d.i;
    }

    /**
     * Runs the callable on a worker; past timeoutMs (less a margin) it is cancelled and onTimeout,
     * if any, runs on the handler. Null when the worker refuses the job.
     */
    public Future<?> a0(Callable<?> callable, long timeoutMs, final Runnable onTimeout, Handler handler) {
        final Future<?> future;
        try {
            future = worker.submit(callable);
        } catch (RejectedExecutionException e) {
            u_2.f("BillingClient", "Async task throws exception!", e);
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                u_2.e("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) onTimeout.run();
            }
        }, (long) (timeoutMs * 0.95));
        return future;
    }
}
