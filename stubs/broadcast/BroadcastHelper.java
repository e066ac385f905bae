/*
 * Stand-in for the support library's LocalBroadcastManager: one instance per process; intents
 * sent through it reach only the receivers registered here, delivered on the main looper.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BroadcastHelper {
    private static BroadcastHelper instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private BroadcastHelper(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized BroadcastHelper getInstance(Context context) {
        if (instance == null) instance = new BroadcastHelper(context.getApplicationContext());
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            receivers.computeIfAbsent(receiver, r -> new ArrayList<>()).add(filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /** Returns whether any registered receiver matches; they get the intent later, on the main looper. */
    public boolean sendBroadcast(Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                            intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastHelper") >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            mainHandler.post(() -> {
                synchronized (receivers) {
                    if (!receivers.containsKey(receiver)) return;
                }
                receiver.onReceive(appContext, intent);
            });
        }
        return !targets.isEmpty();
    }
}
