package app.billing;

import android.content.Context;
import android.os.Handler;

import com.jalvalio.bypd.MainActivity;

import billing.BillingController;
import app.protocol.CheckTask;
import app.protocol.TrialCheckTask;
import guard.SynchronizationGuard;
import app.log.Logger2;
import runtime.TransportContext;
import scheduling.EventUploader;

/**
 * union task wrapper class
 */
final public class BillingStateTask implements CheckTask.Listener, TrialCheckTask.Action, SynchronizationGuard.CriticalSection {

    /**
     * run() uses kind to pick the action; produce() instead reads activity and peer as an
     * EventUploader and a TransportContext.
     */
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
        MainActivity a = (MainActivity) activity;
        switch (kind) {
            case 0:
                MainActivity m = ((MainActivity) peer);
                Logger2.debug("network is on");
                BillingController billingController = a.billingController;
                BillingController.ConnectionState status = billingController.connectionStatus;

                // Purchases are queried only while billing is connected; otherwise ActivityTask(2)
                // is posted only if the purchase is not yet confirmed.
                if (status == BillingController.ConnectionState.connected) {
                    billingController.queryPurchases(new PurchaseQueryTask(a, m, 1));
                } else {
                    Logger2.info("billing service is not connected yet. status : %s", status);
                    if(!a.states.isPurchaseConfirmed())
                        (new Handler(m.getMainLooper())).post(new ActivityTask(a, 2));
                }
                break;
            default:
                Context c = ((MainActivity) peer);
                // The state is set before the UI task is posted, so the task sees NEED_CONFIRM
                // when it runs.
                a.states.purchaseState = MainActivity.States.PurchaseState.NEED_CONFIRM;

                (new Handler(c.getMainLooper())).post(new ActivityUiTask(a, 3));
                break;
        }
    }

    @Override
    public Object produce() {
        EventUploader uploader = (EventUploader) activity;
        TransportContext transportContext = (TransportContext) peer;
        return uploader.store.loadEvents(transportContext);
    }
}
