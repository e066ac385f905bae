/*
 * Stand-in for Firestore's QueryListener: hands each snapshot of its query on.
 */
package app.query;

public final class QueryListener {
    public final DocumentQuery query;
    private final EventListenerWrapper<QuerySnapshot> listener;

    public QueryListener(DocumentQuery query, ListenOptions.Builder options, EventListenerWrapper<QuerySnapshot> listener) {
        this.query = query;
        this.listener = listener;
    }

    public void onSnapshot(QuerySnapshot snapshot) {
        // Ignores the options; Firestore's QueryListener filters snapshots by them.
        listener.onEvent(snapshot, null);
    }
}
