/*
 * Serves two roles through the same pair of untyped fields, so each instance must be built with
 * the arguments its role casts them to. As a continuation, it removes a pair from a
 * RequestTracker's pending set under the tracker's lock and returns the task unchanged. As a
 * provider, it builds a BoundClient from a context module's context and from options taken from
 * another provider.
 */
package app.message;

import android.content.Context;
import android.util.Pair;

import core.BoundClient;
import core.ClientOptions;
import core.ContextModule;
import ipc.RequestTracker;
import tasks.Continuation;
import tasks.Task;
import support.InstanceProvider;

public final class ClientFactory implements InstanceProvider, Continuation {

    public final Object clientProvider;
    public final Object contextProvider;

    @Override
    public final Object then(Task result) {
        RequestTracker tracker = (RequestTracker) contextProvider;
        Pair pair = (Pair) clientProvider;

        synchronized (tracker) {
            tracker.pending.remove(pair);
        }
        return result;
    }

    public ClientFactory(Object contextProvider, Object clientProvider) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextModule) contextProvider).getContext();
        Object options = ((InstanceProvider) clientProvider).get();

        return new BoundClient(context, (ClientOptions) options);
    }
}
