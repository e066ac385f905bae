/*
 * Small dispatcher whose behavior depends on kind and on which interface is invoked. In run(),
 * kind 0 queries purchases when billing is connected, or otherwise may post
 * ActivityActionRunnable(2). Any other kind marks the purchase as needing confirmation and posts
 * ActivityRestartRunnable(3) to the main thread. produce() ignores kind and loads events for a
 * transport context from an uploader's store.
 */
package app.billing;

import android.content.Context;
import android.os.Handler;

import com.jalvalio.bypd.MainActivity;

import app.billing2.IabManager;
import app.protocol.CheckTask;
import app.protocol.TrialCheckTask;
import app.supplier.ValueRunner;
import app.log.Logger2;
import events.EventContext;
import upload.EventUploader;

/**
 * union task wrapper class
 */
final public class BillingStateTask implements CheckTask.Listener, TrialCheckTask.Action, ValueRunner.Producer {

    public final int kind;
    public final Object activity;
    public final Object peer;

    public BillingStateTask(int kind, Object activity, Object peer) {
        this.kind = kind;
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public void run() {
        // activity is cast to MainActivity before the switch, so every run() call needs a
        // MainActivity there, whatever kind is.
        MainActivity a = (MainActivity) activity;
        switch (kind) {
            case 0:
                MainActivity m = ((MainActivity) peer);
                Logger2.debug("network is on");
                IabManager billingController = a.billingController;
                IabManager.ConnectionState status = billingController.state;

                // Purchases are queried only while billing is connected; otherwise
                // ActivityActionRunnable(2) is posted only if the purchase is not yet confirmed.
                if (status == IabManager.ConnectionState.connected) {
                    // PurchaseCheckCallback receives both activities and the value 1.
                    billingController.queryPurchases(new PurchaseCheckCallback(a, m, 1));
                } else {
                    Logger2.info("billing service is not connected yet. status : %s", status);
                    // When billing is not connected and the purchase is already confirmed, nothing
                    // is posted.
                    if(!a.states.isPurchaseConfirmed())
                        (new Handler(m.getMainLooper())).post(new ActivityActionRunnable(a, 2));
                }
                break;
            default:
                Context c = ((MainActivity) peer);
                // The state is set before the post, so it is already NEED_CONFIRM when the restart
                // runnable later runs on the main thread.
                a.states.purchaseState = MainActivity.ConfirmStates.ConfirmState.NEED_CONFIRM;

                (new Handler(c.getMainLooper())).post(new ActivityRestartRunnable(a, 3));
                break;
        }
    }

    @Override
    public Object produce() {
        // produce() reads activity and peer as an EventUploader and an EventContext, so this path
        // needs different objects than run().
        EventUploader uploader = (EventUploader) activity;
        EventContext transportContext = (EventContext) peer;
        return uploader.store.loadEvents(transportContext);
    }
}
