// Stand-in for Cloud Firestore (DocumentSnapshot): in-memory replacement, not the real SDK.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Top-level keys only; Firestore also reads dotted paths such as "a.b".
     */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public String getId() {
        return id;
    }
}
