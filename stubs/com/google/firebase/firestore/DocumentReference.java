/*
 * Stand-in for Firestore's DocumentReference: the document's key (a) and its Firestore (b).
 */
package com.google.firebase.firestore;

import model.DocumentKey;

public final class DocumentReference {
    public final DocumentKey a;
    public final FirebaseFirestore b;

    public DocumentReference(DocumentKey a, FirebaseFirestore b) {
        this.a = a;
        this.b = b;
    }
}
