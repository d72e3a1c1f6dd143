// Stand-in for Cloud Firestore (DocumentChange): in-memory replacement, not the real SDK.
// A removed document comes with its last data, as the service sends it.
package com.google.firebase.firestore;

public class DocumentChange {
    private final DocumentSnapshot doc;

    DocumentChange(DocumentSnapshot doc) {
        this.doc = doc;
    }

    public DocumentSnapshot getDocument() {
        return doc;
    }
}
