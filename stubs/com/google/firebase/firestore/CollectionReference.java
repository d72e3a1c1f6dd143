// Stand-in for Cloud Firestore (CollectionReference): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class CollectionReference {
    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(name, id);
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.read(name, FirebaseFirestore.all(name));
    }

    // First event: every document as a change; then one event for each changed document.
    public void addSnapshotListener(EventListener<QuerySnapshot> l) {
        FirebaseFirestore.listen(l, name);
    }
}
