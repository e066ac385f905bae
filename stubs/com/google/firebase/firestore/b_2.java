/*
 * Stand-in for Firestore's FirebaseFirestoreException, with its code.
 */
package com.google.firebase.firestore;

public final class b_2 extends Exception {
    public enum a_2 {
        OK,
        CANCELLED,
        UNKNOWN,
        UNAVAILABLE
    }

    public final a_2 code;

    public b_2(String message, a_2 code) {
        super(message);
        this.code = code;
    }
}
