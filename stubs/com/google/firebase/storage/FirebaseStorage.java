// Stand-in for Firebase Storage (FirebaseStorage): in-memory replacement, not the real SDK.
// Files are kept in the app's own folder (files/storage/<path>).
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
