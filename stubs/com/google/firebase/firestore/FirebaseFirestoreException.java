/*
 * Stand-in for Firestore's FirebaseFirestoreException, with its code.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestoreException extends Exception {
    /**
     * Only four of Firestore's seventeen codes.
     */
    public enum Code {
        OK,
        CANCELLED,
        UNKNOWN,
        UNAVAILABLE
    }

    public final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }
}
