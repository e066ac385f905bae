/*
 * Runs one of four deferred actions chosen by kind, with payload cast to match. Kind 0 is what
 * RequestDispatcher posts to report purchase state on the main looper. Kind 2 creates the bundle
 * tables, and any kind above 2 is treated as a stream-open callback.
 */
package app.billing2;

import android.database.sqlite.SQLiteDatabase;

import com.jalvalio.bypd.MainActivity;

import local.Schema;

import remote.BaseStream;
import remote.StreamState;

import app.pending.Util;

public final class SetupRunnable implements Runnable {
    
    public final int kind;
    public final Object payload;
    
    public SetupRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        switch (kind) {
            case 0:
                notifyPurchaseState((IabManager) payload);
                return;
            
            case 1:
                startTask((MainActivity.LicenseCallback) payload);
                return;
            
            case 2:
                createBundleTables((Schema) payload);
                return;
            
            default:
                markStreamOpen((BaseStream.StreamCallback) payload);
                return;
        }
    }
    
    private void notifyPurchaseState(IabManager iabManager) {
        // Exactly one of the listener's methods is called, chosen by purchased as it stands when
        // this runs.
        if (iabManager.purchased) {
            iabManager.listener.onPurchaseAllowed();
        } else {
            iabManager.listener.onPurchaseDenied();
        }
    }
    
    private void startTask(MainActivity.LicenseCallback task) {
        task.activity.checkRequirements(task.activity);
    }
    
    private void createBundleTables(Schema schema) {
        SQLiteDatabase database = schema.db;
        // Both statements use plain CREATE TABLE and run one after the other, so this must run
        // only once per database.
        database.execSQL("CREATE TABLE bundles (bundle_id TEXT PRIMARY KEY, create_time_seconds INTEGER, create_time_nanos INTEGER, schema_version INTEGER, total_documents INTEGER, total_bytes INTEGER)");
        database.execSQL("CREATE TABLE named_queries (name TEXT PRIMARY KEY, read_time_seconds INTEGER, read_time_nanos INTEGER, bundled_query_proto BLOB)");
    }
    
    private void markStreamOpen(BaseStream.StreamCallback callback) {
        BaseStream stream = callback.this$0;
        // Logs the stream's class name and its identity hash in hex before the state changes.
        Util.logAtLevel(1, stream.getClass().getSimpleName(), "(%x) Stream is open", System.identityHashCode(stream));
        // The state becomes Open before onOpen is called, so the listener already sees an open
        // stream.
        stream.state = StreamState.Open;
        stream.listener.onOpen();
    }
}
