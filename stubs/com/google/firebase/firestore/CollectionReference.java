/*
 * Stand-in for Firestore's CollectionReference.
 */
package com.google.firebase.firestore;

import model.DocumentKey;

public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * Takes any id, unlike Firestore, which rejects malformed paths.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(new DocumentKey(path + "/" + id), firestore);
    }
}
