/*
 * Stand-in for Firestore's ListenerRegistration: removes a snapshot listener.
 */
package d6;

public interface n_2 {
    void remove();
}
