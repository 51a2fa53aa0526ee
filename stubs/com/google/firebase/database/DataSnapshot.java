/*
 * Stand-in for com.google.firebase.database.DataSnapshot: the data at one path of the database
 * stand-in when an event was raised. It holds a part of the stored tree (never changed once
 * stored), so later writes do not alter it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The children in key order; none when the data is a leaf or missing. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** The data at a relative path ("a/b"); its value is null where nothing is stored. */
    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.parsePath(path);
        Object node = value;
        for (String segment : segments) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), node);
    }

    /** Null where nothing is stored; otherwise the stored value as the given class. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromPlain(value, valueType);
    }
}
