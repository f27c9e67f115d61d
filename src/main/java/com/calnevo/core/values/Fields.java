package com.calnevo.core.values;

import com.calnevo.core.utils.ListMap;

import java.util.ArrayList;

/**
 * The fields of an object. The given lists are kept, so whoever else holds them sees the same
 * values.
 */
public class Fields extends ListMap<String, Value> {

    public Fields(ListMap<String, Value> map) {
        super(map.keys, map.values);
    }

    public Fields(ArrayList<String> names, ArrayList<Value> values) {
        super(names, values);
    }
}
