/*
 * Stand-in for the Play Billing library's acknowledge timeout: answers SERVICE_TIMEOUT.
 */
package billingcore;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d;

public final class AcknowledgeTimeout implements Runnable {
    private final a_2 client;
    private final AcknowledgeListener listener;

    public AcknowledgeTimeout(int kind, a_2 client, AcknowledgeListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void run() {
        client.g.report(u7.c_2.a0(24, 3, d.l));
        listener.onAcknowledgeResult(d.l);
    }
}
