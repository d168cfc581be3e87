/*
 * Wraps a HashMap from string keys to arbitrary values; a repeated key overwrites the old value,
 * and getValue returns null both for a missing key and for a stored null.
 */
package com.zalveno.qdguanghan.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Values stored by key for DataManager; put takes the value first and the key second.
 */
public class JDictionary {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public void put(Object value, String key) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
