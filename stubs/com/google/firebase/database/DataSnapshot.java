// Stand-in for Firebase Realtime Database (DataSnapshot): in-memory replacement, not the real SDK.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final List<String> order;

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public String getKey() {
        return key;
    }

    // Children in the query's order, or by key when read without a query.
    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> r = new ArrayList<>();
        if (!(value instanceof HashMap)) return r;
        HashMap<String, Object> m = (HashMap<String, Object>) value;
        List<String> ks = order;
        if (ks == null) {
            ks = new ArrayList<>(m.keySet());
            Collections.sort(ks, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return keyCmp(a, b);
                }
            });
        }
        for (String k : ks) r.add(new DataSnapshot(k, m.get(k), null));
        return r;
    }

    // Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as strings.
    static int keyCmp(String a, String b) {
        boolean ia = a.matches("-?(0|[1-9]\\d{0,9})") && Long.parseLong(a) == (int) Long.parseLong(a);
        boolean ib = b.matches("-?(0|[1-9]\\d{0,9})") && Long.parseLong(b) == (int) Long.parseLong(b);
        if (ia && ib) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (ia != ib) return ia ? -1 : 1;
        return a.compareTo(b);
    }
}
