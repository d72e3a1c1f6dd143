// Stand-in for Firebase Realtime Database (DatabaseReference): in-memory replacement, not the real SDK.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, null, null, 0);
    }

    /**
     * Accepts any path characters; Firebase throws on '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String p) {
        String r = path;
        for (String s : p.split("/")) if (!s.isEmpty()) r = r.isEmpty() ? s : r + "/" + s;
        return new DatabaseReference(r);
    }

    public Task<Void> setValue(Object v) {
        return FirebaseDatabase.set(path, v);
    }

    public Task<Void> removeValue() {
        return FirebaseDatabase.set(path, null);
    }
}
