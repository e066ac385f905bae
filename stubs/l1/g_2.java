/*
 * Stand-in for the Play Billing library's connection to the Play billing service: once it is
 * connected, it sets the client's feature flags on a worker, marks the client connected and
 * tells the setup listener OK on the main looper; on a disconnect the client is disconnected.
 */
package l1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import billingcore.SetupListener;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;
import com.google.android.gms.internal.play_billing.u_2;

public final class g_2 implements ServiceConnection {
    private final a_2 client;
    private final SetupListener listener;

    public g_2(a_2 client, SetupListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        u_2.d("BillingClient", "Billing service connected.");
        client.a0(() -> {
            // Every feature flag is set true without asking the service, whereas the library sets
            // each flag from the support the service reports.
            client.j = client.l = client.m = client.o = client.p = client.q = client.r = client.t = true;
            client.b = 2;
            client.X().post(() -> listener.onBillingSetupFinished(d.a));
            return null;
        }, 30000L, () -> {
            client.b = 0;
            listener.onBillingSetupFinished(d.l);
        }, client.X());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        u_2.e("BillingClient", "Billing service disconnected.");
        client.b = 0;
    }
}
