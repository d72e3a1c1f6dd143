// Stand-in for Cloud Firestore (FirebaseFirestoreException): in-memory replacement, not the real SDK.
// The in-memory store never fails, so none is ever made.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    private FirebaseFirestoreException() {
    }
}
