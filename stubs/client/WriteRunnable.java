/*
 * Stand-in for Firestore's queued write: applies the mutations on the client's queue and
 * completes the source.
 */
package client;

import java.util.List;

import mutation.Mutation;
import tasks.TaskCompletionSource;

public final class WriteRunnable implements Runnable {
    private final FirestoreClient client;
    private final List<Mutation> mutations;
    private final TaskCompletionSource<Object> source;

    @SuppressWarnings("unchecked")
    public WriteRunnable(FirestoreClient client, List<Mutation> mutations, TaskCompletionSource source, int kind) {
        this.client = client;
        this.mutations = mutations;
        this.source = source;
    }

    @Override
    public void run() {
        client.write(mutations, source);
    }
}
