// Stand-in for Cloud Firestore (QuerySnapshot): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentChange> changes = new ArrayList<>();

    QuerySnapshot(List<DocumentSnapshot> changed) {
        for (DocumentSnapshot d : changed) changes.add(new DocumentChange(d));
    }

    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
