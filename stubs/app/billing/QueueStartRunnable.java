/*
 * Stand-in for Firestore's job that starts the local store's mutation queue (its shrunk form
 * landed in this package).
 */
package app.billing;

public final class QueueStartRunnable implements Runnable {
    private final g6.m_2 localStore;

    public QueueStartRunnable(int kind, g6.m_2 localStore) {
        this.localStore = localStore;
    }

    @Override
    public void run() {
        localStore.b.start();
    }
}
