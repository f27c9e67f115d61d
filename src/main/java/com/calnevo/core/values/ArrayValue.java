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
        return values[index(key)];
    }

    @Override
    public void setElement(Value key, Value value) throws OneRuntimeException {
        values[index(key)] = value;
    }

    private int index(Value key) throws OneRuntimeException {
        int index = key.asInt();
        if (index < 0 || index >= values.length) throw new OneRuntimeException("Index " + index + " out of bounds for length " + values.length);
        return index;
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
