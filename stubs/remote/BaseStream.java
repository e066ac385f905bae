/*
 * Stand-in for Firestore's backend stream, as far as its restart and open callbacks use it: its
 * state and its listener. No backend exists here, so starting only moves the state on.
 */
package remote;

public class BaseStream {
    /** Told that the stream opened. */
    public interface Listener {
        void onOpen();
    }

    /** The stream's callback record. */
    public static final class StreamCallback {
        public final BaseStream this$0;

        public StreamCallback(BaseStream stream) {
            this.this$0 = stream;
        }
    }

    public StreamState state = StreamState.Initial;
    public final Listener listener;

    public BaseStream(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        state = StreamState.Starting;
    }

    public boolean isStarted() {
        return state == StreamState.Starting || state == StreamState.Backoff || state == StreamState.Open;
    }
}
