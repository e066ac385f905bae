/*
 * Stand-in for Firestore's EventListener: a value, or the error that stands in its place.
 */
package com.google.firebase.firestore;

public interface EventListener<T> {
    /**
     * The error is any Exception; Firestore's EventListener gets a FirebaseFirestoreException.
     */
    void onEvent(T value, Exception error);
}
