// Stand-in for Firebase Realtime Database (FirebaseDatabase): in-memory replacement, not the real SDK.
// One static tree of HashMaps shared by every reference; listeners are called later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static HashMap<String, Object> root = new HashMap<>();
    private static final LinkedHashMap<ValueEventListener, Query> regs = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static synchronized Object get(String path) {
        Object n = root;
        for (String s : segs(path)) {
            if (!(n instanceof HashMap)) return null;
            n = ((HashMap) n).get(s);
        }
        return copy(n);
    }

    // Writes v (null removes) at path, then tells the value listeners whose value changed.
    // Removing the root empties the whole tree and drops every listener (a fresh server).
    static synchronized Task<Void> set(String path, Object v) {
        v = copy(v);
        String[] s = segs(path);
        if (s.length == 0) {
            root = v instanceof HashMap ? (HashMap<String, Object>) v : new HashMap<String, Object>();
            regs.clear();
            return done();
        }
        ArrayList<Object[]> old = new ArrayList<>();
        for (Map.Entry<ValueEventListener, Query> e : regs.entrySet()) {
            String p = e.getValue().path;
            if (p.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/"))
                old.add(new Object[]{e.getKey(), e.getValue(), e.getValue().snap().getValue()});
        }
        HashMap<String, Object> n = root;
        for (int i = 0; i < s.length - 1 && n != null; i++) {
            Object c = n.get(s[i]);
            if (!(c instanceof HashMap) && v != null) n.put(s[i], c = new HashMap<String, Object>());
            n = c instanceof HashMap ? (HashMap<String, Object>) c : null;
        }
        if (n != null && v == null) n.remove(s[s.length - 1]);
        else if (n != null) n.put(s[s.length - 1], v);
        for (int i = s.length - 1; i > 0; i--) {
            Object m = node(s, i);
            if (m instanceof HashMap && ((HashMap) m).isEmpty()) ((HashMap) node(s, i - 1)).remove(s[i - 1]);
        }
        for (Object[] o : old) {
            DataSnapshot now = ((Query) o[1]).snap();
            Object was = o[2];
            if (was == null ? now.getValue() != null : !was.equals(now.getValue()))
                fire((ValueEventListener) o[0], now);
        }
        return done();
    }

    static synchronized void listen(ValueEventListener l, Query q) {
        // A listener keeps only its latest query here, where Firebase lets one listener watch
        // several queries.
        regs.put(l, q);
    }

    static synchronized void unlisten(ValueEventListener l) {
        regs.remove(l);
    }

    static void fire(final ValueEventListener l, final DataSnapshot s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onDataChange(s);
            }
        });
    }

    /**
     * Always succeeds on the next main-loop turn, where a Firebase write can fail, for example
     * when security rules deny it.
     */
    private static Task<Void> done() {
        final TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                t.setResult(null);
            }
        });
        return t.getTask();
    }

    private static Object node(String[] s, int n) {
        Object o = root;
        for (int i = 0; i < n && o instanceof HashMap; i++) o = ((HashMap) o).get(s[i]);
        return o;
    }

    static String[] segs(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    // Deep copy as the server keeps it: maps become HashMaps (empty ones vanish), whole numbers
    // Long, other numbers Double, ServerValue.TIMESTAMP the current time in ms.
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return System.currentTimeMillis();
            HashMap<String, Object> r = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object c = copy(e.getValue());
                if (c != null) r.put(e.getKey().toString(), c);
            }
            return r.isEmpty() ? null : r;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (v instanceof Double || v instanceof Float) return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
            return ((Number) v).longValue();
        }
        // Any other object is stored as it is, where Firebase turns a plain Java object into a map
        // of its properties.
        return v;
    }
}
