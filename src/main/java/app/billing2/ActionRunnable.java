/*
 * Runs one of five unrelated deferred actions from a single Runnable. The integer kind set at
 * construction picks the handler, and payload is cast to the type that handler expects. Any kind
 * other than 0 to 3 is treated as a delayed queue task. A kind that does not match its payload
 * fails with a ClassCastException only when run() executes.
 */
package app.billing2;

import async.TaskQueue;

import com.jalvalio.bypd.MainActivity;

import local.Schema;

import remote.BaseStream;
import remote.StreamState;

import u7.c_2;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    
    public ActionRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        // Each case casts payload at run time, so nothing checks at construction that the kind and
        // the payload belong together.
        switch (kind) {
            case 0:
                notifyPurchaseState((IabManager) payload);
                return;
            
            case 1:
                startActivityTask((MainActivity.LicenseCallback) payload);
                return;
            
            case 2:
                createCollectionParents((Schema) payload);
                return;
            
            case 3:
                restartStream((BaseStream) payload);
                return;
            
            default:
                runDelayedTask((TaskQueue.DelayedTask) payload);
                return;
        }
    }
    
    private void notifyPurchaseState(IabManager iabManager) {
        // Reads purchased as it stands when the runnable executes, so it reflects whatever the
        // latest purchase query left in the manager.
        if (iabManager.purchased) {
            iabManager.listener.onPurchaseAllowed();
        } else {
            iabManager.listener.onPurchaseDenied();
        }
    }
    
    private void startActivityTask(MainActivity.LicenseCallback task) {
        task.activity.checkRequirements(task.activity);
    }
    
    private void createCollectionParents(Schema schema) {
        schema.db.execSQL("CREATE TABLE collection_parents (collection_id TEXT, parent TEXT, PRIMARY KEY(collection_id, parent))");
    }
    
    private void restartStream(BaseStream stream) {
        StreamState state = stream.state;
        // The condition that the stream is still in Backoff is handed to c_2.N, with the current
        // state as the format argument of the message.
        c_2.N(state == StreamState.Backoff, "State should still be backoff but was %s", new Object[]{state});
        // The state is reset to Initial before start() is called, and the second c_2.N call
        // afterwards is given isStarted() as its condition.
        stream.state = StreamState.Initial;
        stream.start();
        c_2.N(stream.isStarted(), "Stream should have started");
    }
    
    private void runDelayedTask(TaskQueue.DelayedTask delayedTask) {
        // verifyOnQueueThread is called before anything else, so this task is expected to run on
        // the thread of its owning queue.
        delayedTask.this$0.verifyOnQueueThread();
        // When future is null the action is skipped; otherwise markDone runs before the action, so
        // the task is already marked done even if the action throws.
        if (delayedTask.future != null) {
            delayedTask.markDone();
            delayedTask.action.run();
        }
    }
}
