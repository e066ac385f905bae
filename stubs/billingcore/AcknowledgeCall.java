/*
 * Stand-in for the Play Billing library's acknowledge request: marks the store's purchase with
 * the token acknowledged on the worker and posts OK, or ITEM_NOT_OWNED (8) for an unknown token,
 * to the client's handler.
 */
package billingcore;

import java.util.concurrent.Callable;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d;

public final class AcknowledgeCall implements Callable<Object> {
    private final a_2 client;
    private final AcknowledgeRequest request;
    private final AcknowledgeListener listener;

    public AcknowledgeCall(a_2 client, AcknowledgeRequest request, AcknowledgeListener listener) {
        this.client = client;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final c_2 result;
        // This stub has no empty-token check; the Play Billing library answers DEVELOPER_ERROR for
        // an empty purchase token without sending a request.
        if (BillingStore.acknowledge(request.token)) {
            result = d.a;
        } else {
            result = new c_2();
            result.a = 8;
            result.b = "Item is not owned by the user.";
        }
        client.X().post(() -> listener.onAcknowledgeResult(result));
        return null;
    }
}
