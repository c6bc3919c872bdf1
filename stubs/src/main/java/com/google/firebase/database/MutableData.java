// Stand-in for Firebase's realtime database: the value a transaction works on.
package com.google.firebase.database;

import java.util.Map;

public class MutableData {
    final Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public MutableData child(String key) {
        return new MutableData(value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public Object getValue() {
        return value;
    }
}
