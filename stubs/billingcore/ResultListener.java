/*
 * Stand-in for the Play Billing library's internal usage logger: it logs each entry the client
 * reports (report: a failed call, c: a call made).
 */
package billingcore;

import android.util.Log;

import com.google.android.gms.internal.play_billing.e3_2;

public class ResultListener {
    public void report(e3_2 entry) {
        Log.d("BillingLogger", "failure " + entry);
    }

    public void c(e3_2 entry) {
        Log.d("BillingLogger", "call " + entry);
    }
}
