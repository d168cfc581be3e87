/*
 * A lazily created shared store that keeps objects by string key in a JDictionary. clear drops
 * both the shared instance and its dictionary, so the next getInstance call builds a fresh, empty
 * one.
 */
package com.zalveno.qdguanghan.data;

public class DataManager {

    private static DataManager instance;
    private JDictionary dictionary;

    public DataManager() {
        this.dictionary = new JDictionary();
    }

    public static DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }

    public void put(String key, Object obj) {
        this.dictionary.put(obj, key);
    }

    public void clear() {
        instance = null;
        this.dictionary = null;
    }

    public Object get(String key) {
        return dictionary.getValue(key);
    }
}
