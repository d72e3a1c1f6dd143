// Stand-in for Cloud Firestore (DocumentReference): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {
    private final String col, id;

    DocumentReference(String col, String id) {
        this.col = col;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.read(col, FirebaseFirestore.doc(col, id));
    }

    /**
     * Only a Map works here; Firestore also takes plain Java objects.
     */
    public Task<Void> set(Object data) {
        return FirebaseFirestore.write(col, id, data);
    }

    public Task<Void> delete() {
        return FirebaseFirestore.write(col, id, null);
    }
}
