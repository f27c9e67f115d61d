package com.calnevo.core.utils;

import java.util.ArrayList;

/**
 * Keys and values in two parallel lists, so an entry is reached by key or by position.
 */
public class ListMap<K, V> {

    public final ArrayList<K> keys;
    public final ArrayList<V> values;

    public ListMap() {
        this(new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The given lists are kept, not copied.
     */
    public ListMap(ArrayList<K> keys, ArrayList<V> values) {
        this.keys = keys;
        this.values = values;
    }

    public void put(K key, V value) {
        int index = keys.indexOf(key);
        if (index == -1) {
            keys.add(key);
            values.add(value);
        } else {
            values.set(index, value);
        }
    }

    /**
     * Gives null for an unknown key.
     */
    public V get(K key) {
        int index = keys.indexOf(key);
        return index == -1 ? null : values.get(index);
    }

    public V get(int index) {
        return values.get(index);
    }
}
