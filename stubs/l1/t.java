/*
 * Stand-in for the Play Billing library's result poster: hands a failed launch's result to the
 * client's purchase listener, with no purchases (kind 0 is the only kind the app makes).
 */
package l1;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;

public final class t implements Runnable {
    private final a_2 client;
    private final c_2 result;

    public t(int kind, a_2 client, c_2 result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void run() {
        client.listener.onPurchasesUpdated(result, null);
    }
}
