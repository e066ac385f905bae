/*
 * Stand-in for Firestore's gRPC call provider: the call options it makes calls with.
 */
package remote;

public final class CallProvider {
    public final Object callOptions;

    public CallProvider(Object callOptions) {
        this.callOptions = callOptions;
    }
}
