// Stand-in for Cloud Firestore (EventListener): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
