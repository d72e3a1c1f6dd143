// Stand-in for Firebase Realtime Database (Query): in-memory replacement, not the real SDK.
// Supports orderByKey / orderByChild, equalTo, endAt and limitToLast on the children of one node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Query {
    final String path;
    private final String by; // null: no query, "$key": orderByKey, else a child name
    private final String eq, end;
    private final int last;

    Query(String path, String by, String eq, String end, int last) {
        this.path = path;
        this.by = by;
        this.eq = eq;
        this.end = end;
        this.last = last;
    }

    public Query orderByKey() {
        return new Query(path, "$key", eq, end, last);
    }

    /**
     * A second orderBy call replaces the first here, where Firebase throws instead.
     */
    public Query orderByChild(String c) {
        return new Query(path, c, eq, end, last);
    }

    /**
     * Combining equalTo with endAt is allowed here, where Firebase throws.
     */
    public Query equalTo(String v) {
        return new Query(path, by, v, end, last);
    }

    public Query endAt(String v) {
        return new Query(path, by, eq, v, last);
    }

    /**
     * Zero or less means no limit here, where Firebase throws on a limit below one.
     */
    public Query limitToLast(int n) {
        return new Query(path, by, eq, end, n);
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) {
        FirebaseDatabase.fire(l, snap());
    }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        FirebaseDatabase.listen(l, this);
        FirebaseDatabase.fire(l, snap());
        return l;
    }

    public void removeEventListener(ValueEventListener l) {
        FirebaseDatabase.unlisten(l);
    }

    DataSnapshot snap() {
        String[] s = FirebaseDatabase.segs(path);
        String key = s.length == 0 ? null : s[s.length - 1];
        Object v = FirebaseDatabase.get(path);
        if (by == null && eq == null && end == null && last == 0) return new DataSnapshot(key, v, null);
        if (!(v instanceof HashMap)) return new DataSnapshot(key, null, null);
        final HashMap<String, Object> m = (HashMap<String, Object>) v;
        ArrayList<String> ks = new ArrayList<>(m.keySet());
        Collections.sort(ks, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = "$key".equals(by) ? 0 : cmp(val(m, a), val(m, b));
                return c != 0 ? c : DataSnapshot.keyCmp(a, b);
            }
        });
        boolean byKey = "$key".equals(by);
        ArrayList<String> out = new ArrayList<>();
        for (String k : ks) {
            if (eq != null && (byKey ? DataSnapshot.keyCmp(k, eq) : cmp(val(m, k), eq)) != 0) continue;
            if (end != null && (byKey ? DataSnapshot.keyCmp(k, end) : cmp(val(m, k), end)) > 0) continue;
            out.add(k);
        }
        if (last > 0 && out.size() > last) out = new ArrayList<>(out.subList(out.size() - last, out.size()));
        HashMap<String, Object> r = new HashMap<>();
        for (String k : out) r.put(k, m.get(k));
        return new DataSnapshot(key, r.isEmpty() ? null : r, out);
    }

    /**
     * Reads one direct child only, where Firebase's orderByChild also follows a deeper path such
     * as "a/b".
     */
    private Object val(HashMap<String, Object> m, String k) {
        Object c = m.get(k);
        return c instanceof HashMap ? ((HashMap) c).get(by) : null;
    }

    // Firebase's order of child values: null, false, true, numbers, strings, maps.
    private static int cmp(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        return 0;
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return (Boolean) o ? 2 : 1;
        if (o instanceof Number) return 3;
        return o instanceof String ? 4 : 5;
    }
}
