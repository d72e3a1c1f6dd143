// Stand-in for Cloud Firestore (FirebaseFirestore): in-memory replacement, not the real SDK.
// Static collections of documents (id to field map); results and events come later on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private static final HashMap<String, TreeMap<String, HashMap<String, Object>>> cols = new HashMap<>();
    private static final LinkedHashMap<EventListener<QuerySnapshot>, String> regs = new LinkedHashMap<>();
    private static String denied; // set only by a test's own call: that collection's reads fail, as the service denies them

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    static synchronized DocumentSnapshot doc(String col, String id) {
        TreeMap<String, HashMap<String, Object>> c = cols.get(col);
        return new DocumentSnapshot(id, (HashMap<String, Object>) copy(c == null ? null : c.get(id)));
    }

    // Every document of the collection, by id; each one also a change (as a first event has it).
    static synchronized QuerySnapshot all(String col) {
        ArrayList<DocumentSnapshot> d = new ArrayList<>();
        TreeMap<String, HashMap<String, Object>> c = cols.get(col);
        if (c != null) for (String id : c.keySet()) d.add(doc(col, id));
        return new QuerySnapshot(d, d);
    }

    // Stores data (null deletes) and sends the changed document to the collection's listeners.
    static synchronized Task<Void> write(String col, String id, Object data) {
        DocumentSnapshot was = doc(col, id);
        if (!cols.containsKey(col)) cols.put(col, new TreeMap<String, HashMap<String, Object>>());
        if (data == null) cols.get(col).remove(id);
        else cols.get(col).put(id, (HashMap<String, Object>) copy(data));
        DocumentSnapshot now = doc(col, id);
        boolean same = was.getData() == null ? now.getData() == null : was.getData().equals(now.getData());
        for (Map.Entry<EventListener<QuerySnapshot>, String> e : regs.entrySet()) {
            if (same || !e.getValue().equals(col)) continue;
            ArrayList<DocumentSnapshot> ch = new ArrayList<>();
            ch.add(now.exists() ? now : was);
            send(e.getKey(), new QuerySnapshot(all(col).getDocuments(), ch));
        }
        return result((Void) null);
    }

    // A test's own call: reads of this collection (null: none) fail with permission denied.
    public static synchronized void deny(String col) {
        denied = col;
    }

    static synchronized boolean denied(String col) {
        return col.equals(denied);
    }

    static synchronized void listen(EventListener<QuerySnapshot> l, String col) {
        if (denied(col)) {
            send(l, null);
            return;
        }
        regs.put(l, col);
        send(l, all(col));
    }

    // A null snapshot comes with the error, as the service sends a denied listen.
    private static void send(final EventListener<QuerySnapshot> l, final QuerySnapshot s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onEvent(s, s == null ? new FirebaseFirestoreException("PERMISSION_DENIED") : null);
            }
        });
    }

    // The read's result, or its failure when the collection is denied.
    static <T> Task<T> read(String col, final T r) {
        if (!denied(col)) return result(r);
        final TaskCompletionSource<T> t = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                t.setException(new FirebaseFirestoreException("PERMISSION_DENIED"));
            }
        });
        return t.getTask();
    }

    static <T> Task<T> result(final T r) {
        final TaskCompletionSource<T> t = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                t.setResult(r);
            }
        });
        return t.getTask();
    }

    // Deep copy as the server keeps it: maps HashMap, lists ArrayList, whole numbers Long, others Double.
    static Object copy(Object v) {
        if (v instanceof Map) {
            HashMap<String, Object> r = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) r.put(e.getKey().toString(), copy(e.getValue()));
            return r;
        }
        if (v instanceof List) {
            ArrayList<Object> r = new ArrayList<>();
            for (Object o : (List<?>) v) r.add(copy(o));
            return r;
        }
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Number && !(v instanceof Double)) return ((Number) v).longValue();
        return v;
    }
}
