/*
 * A fixed-length sequence over the given Java array, which is kept rather than copied, so writes
 * through setElement are seen by whoever else holds it. Keys are checked by ListValue.index, and
 * printing uses ListValue.join.
 */
package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

import java.util.Arrays;

public class ArrayValue extends Value implements Elementable, Sizable {

    final Value[] values;

    public ArrayValue(Value[] values) {
        this.values = values;
    }

    @Override
    public Value getElement(Value key) throws OneRuntimeException {
        // The key goes through asInt, so a float key of 1.9 reads element 1.
        return values[ListValue.index(key, values.length)];
    }

    @Override
    public void setElement(Value key, Value value) throws OneRuntimeException {
        values[ListValue.index(key, values.length)] = value;
    }

    @Override
    public Value getSize() {
        return new IntegerValue(values.length);
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public String asString() throws OneRuntimeException {
        return ListValue.join(Arrays.asList(values));
    }
}
