// Stand-in for Cloud Firestore (FirebaseFirestoreException): in-memory replacement, not the real SDK.
// Made only for a collection that a test denies (FirebaseFirestore.deny).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String m) {
        super(m);
    }
}
