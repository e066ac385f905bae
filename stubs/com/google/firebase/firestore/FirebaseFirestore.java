/*
 * Stand-in for Firestore's FirebaseFirestore: one instance over the local document store. The
 * app's calls name no collection, so getCollection() gives the one collection the app uses.
 */
package com.google.firebase.firestore;

import android.content.Context;

import client.FirestoreClient;
import firestore.UserDataReader;

public final class FirebaseFirestore {
    /** The collection of trial records. */
    public static final String COLLECTION = "trials";

    public final UserDataReader f = new UserDataReader();
    public final FirestoreClient h = new FirestoreClient();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore b(Context context, p5.d app, Object authProvider, Object appCheckProvider) {
        return new FirebaseFirestore();
    }

    public CollectionReference getCollection() {
        return new CollectionReference(this, COLLECTION);
    }
}
