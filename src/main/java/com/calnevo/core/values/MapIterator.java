/*
 * Takes the key iterator once, at construction. Keys therefore come in HashMap order, and adding a
 * key to the map afterwards makes next throw ConcurrentModificationException.
 */
package com.calnevo.core.values;

import java.util.Iterator;

/**
 * Walks the keys of a map.
 */
public class MapIterator extends IterableValue {

    private final Iterator<Value> keys;

    public MapIterator(MapValue map) {
        this.keys = map.map.keySet().iterator();
    }

    @Override
    public Value hasNext() {
        return keys.hasNext() ? Value.ZTRUE : Value.ZFALSE;
    }

    @Override
    public Value next() {
        return keys.next();
    }
}
