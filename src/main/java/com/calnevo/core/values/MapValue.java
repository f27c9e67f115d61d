/*
 * Wraps the given HashMap, which is kept rather than copied. Keys match by the value classes'
 * equals and hashCode, so IntegerValue 1 and LongValue 1 are different keys.
 */
package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * A map keyed on values. A missing key gives null.
 */
public class MapValue extends Value implements Elementable, Sizable {

    final HashMap<Value, Value> map;

    public MapValue(HashMap<Value, Value> map) {
        this.map = map;
    }

    public void putElement(Value key, Value value) {
        map.put(key, value);
    }

    @Override
    public Value getElement(Value key) {
        return map.get(key);
    }

    @Override
    public void setElement(Value key, Value value) {
        map.put(key, value);
    }

    @Override
    public Value getSize() {
        return new IntegerValue(map.size());
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public String asString() throws OneRuntimeException {
        StringBuilder builder = new StringBuilder("{");
        for (Map.Entry<Value, Value> entry : map.entrySet()) {
            // A builder longer than "{" means an entry is already written, so separators fall only
            // between entries: two entries print as {a=1, b=2}, in HashMap order.
            if (builder.length() > 1) builder.append(", ");
            builder.append(ValueUtils.toString(entry.getKey())).append('=').append(ValueUtils.toString(entry.getValue()));
        }
        return builder.append("}").toString();
    }
}
