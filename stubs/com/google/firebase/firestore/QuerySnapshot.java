// Stand-in for Cloud Firestore (QuerySnapshot): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> changes = new ArrayList<>();
    private final List<DocumentSnapshot> docs;

    // docs: every document of the collection now; changed: those this event is about.
    QuerySnapshot(List<DocumentSnapshot> docs, List<DocumentSnapshot> changed) {
        this.docs = docs;
        for (DocumentSnapshot d : changed) changes.add(new DocumentChange(d));
    }

    public List<DocumentSnapshot> getDocuments() {
        return docs;
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
