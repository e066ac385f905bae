/*
 * Implements four unrelated callback interfaces over two untyped fields, owner and delegate, whose
 * real types depend on which method is called. The roles are deferred-value fan-out, batched event
 * loading from SQLite, recording dropped events and handling a purchase query result. Each method
 * casts the fields to what it expects, so an instance built for one role fails with a
 * ClassCastException in another. IabManager builds it with itself and an IabListener, and on that
 * path handlePurchases updates the manager's purchased flag and time before completing the
 * listener.
 */
package app.billing2;

import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import app.billing.CursorCallback;
import app.supplier.ValueRunner;
import billingcore.PurchasesResponseListener;

import deferred.DeferredValue;
import support.InstanceProvider;

import events.EventContext;
import events.LogEvent;
import events.SimpleEventContext;

import app.log.Logger2;

import metrics.DroppedEvent;

import org.json.JSONObject;

import persistence.EventStore;
import persistence.SimpleStoredEvent;
import persistence.StoreConfig;
import persistence.StoredEvent;

import priority.EventPriority;

import upload.EventUploader;

public final class PurchaseEventHandler 
        implements DeferredValue.Callback, ValueRunner.Producer, EventStore.Function, PurchasesResponseListener {
    
    public final Object owner;
    public final Object delegate;
    
    public PurchaseEventHandler(Object owner, Object delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }
    
    @Override
    public void onAvailable(InstanceProvider provider) {
        ((DeferredValue.Callback) owner).onAvailable(provider);
        ((DeferredValue.Callback) delegate).onAvailable(provider);
    }
    
    @Override
    public Object apply(Object input) {
        EventStore store = (EventStore) owner;
        EventContext context = (EventContext) delegate;
        SQLiteDatabase database = (SQLiteDatabase)input;
        StoreConfig config = store.config;
        ArrayList events = store.loadEvents(database, context, config.loadBatchSize());
        EventPriority[] priorities = EventPriority.values();
        // fill the batch with events of the other priorities
        for(EventPriority priority : priorities) {
            if(priority != context.priority()) {
                // Example: with a batch size of 10 and 7 events already loaded, the next priority
                // is asked for at most 3. Once the batch is full the loop stops.
                int remaining = config.loadBatchSize() - events.size();
                if(remaining <= 0) {
                    break;
                }
                
                SimpleEventContext.Builder builder = EventContext.builder();
                builder.setBackendName(context.backendName());
                builder.setPriority(priority);
                builder.extras = context.extras();
                events.addAll(store.loadEvents(database, builder.build(), remaining));
            }
        }
        HashMap metadata = new HashMap();
        StringBuilder query = new StringBuilder("event_id IN (");
        // Builds event_id IN (id1,id2,...) with commas only between ids; with no events the clause
        // becomes event_id IN ().
        for(int i = 0; i < events.size(); i++) {
            query.append((long)((StoredEvent)events.get(i)).id());
            if(i < events.size() - 1) {
                query.append(',');
            }
        }
        query.append(')');
        // CursorCallback of kind 1 fills metadata, keyed by event id, with sets of Metadata
        // entries that the loop below reads.
        CursorCallback callback = new CursorCallback(1, metadata);
        String[] columns = new String[]{"event_id", "name", "value"};
        String selection = query.toString();
        EventStore.withCursor(database.query("event_metadata", columns, selection, null, null, null, null), callback);
        ListIterator listIterator = events.listIterator();
        while(listIterator.hasNext()) {
            StoredEvent event = (StoredEvent)listIterator.next();
            if(metadata.containsKey(event.id())) {
                LogEvent.Builder eventBuilder = event.event().toBuilder();
                Iterator entries = ((Set)metadata.get(event.id())).iterator();
                while(entries.hasNext()) {
                    EventStore.Metadata entry = (EventStore.Metadata)entries.next();
                    eventBuilder.addMetadata(entry.key, entry.value);
                }
                // Replacing through the list iterator keeps each event at its position while
                // swapping in a copy that carries its metadata. Events without metadata stay as
                // loaded.
                listIterator.set(new SimpleStoredEvent(event.id(), event.context(), eventBuilder.build()));
            }
        }
        return events;
    }
    
    @Override
    public Object produce() {
        EventUploader uploader = (EventUploader) owner;
        Map map = (Map) delegate;
        for(Object entry : map.entrySet()) {
            uploader.store.recordDropped((long)((Integer)((Map.Entry)entry).getValue()).intValue(), DroppedEvent.Reason.INVALID_PAYLOD, (String)((Map.Entry)entry).getKey());
        }
        return null;
    }
    
    public void handlePurchases(com.android.billingclient.api.c_2 result, List purchases) {
        IabManager iabManager = (IabManager) owner;
        IabManager.IabListener iabListener = (IabManager.IabListener) delegate;
        int code = result.a;
        if(code == 0) {
            if(purchases.size() > 0) {
                Iterator iterator = purchases.iterator();
                // The loop stops at the first purchase that contains sku and maps to state 1,
                // leaving purchased true. Every other item sets purchased to false and the loop
                // goes on, so the flag ends true only if such a purchase exists. An empty list
                // leaves the flag unchanged.
                while(true) {
                    if(!iterator.hasNext()) {
                        break;
                    }
                    
                    Object item = iterator.next();
                    if(((Purchase)item).a().contains(iabManager.sku)) {
                        int index = ((Purchase)item).a().indexOf(iabManager.sku);
                        JSONObject json = ((Purchase)item).c;
                        json.optString("packageName");
                        String sku = (String)((Purchase)item).a().get(index);
                        json.optString("token", json.optString("purchaseToken"));
                        int state = json.optInt("purchaseState", 1) != 4 ? 1 : 2;
                        if(state == 1) {
                            iabManager.purchased = true;
                            iabManager.purchaseTime = json.optLong("purchaseTime");
                            Logger2.debug("has purchased.");
                            break;
                        }
                        
                        Logger2.debug("has purchased, but pending now");
                    } else {
                        Logger2.debug("not valid SKU, skuList %s", ((Purchase)item).a());
                    }
                    iabManager.purchased = false;
                }
            }
            else  {
                Logger2.info("Has no purchased information");
            }
            
            // A null listener is allowed, and on success it is completed whether or not a purchase
            // was found.
            if(iabListener != null) {
                iabListener.onComplete();
            }
        } else if (iabListener != null) {
            // a failed query finds no purchase, so the purchase step goes on (offline trial)
            iabListener.onComplete();
        }
    }
}
