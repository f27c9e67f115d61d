/*
 * A growable sequence over the given ArrayList, which is kept rather than copied. Element access
 * turns the key into a checked position through index, which ArrayValue shares along with join for
 * printing.
 */
package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class ListValue extends Value implements Elementable, Sizable {

    final ArrayList<Value> values;

    public ListValue(ArrayList<Value> values) {
        this.values = values;
    }

    public void addElement(Value value) {
        values.add(value);
    }

    @Override
    public Value getElement(Value key) throws OneRuntimeException {
        return values.get(index(key, values.size()));
    }

    @Override
    public void setElement(Value key, Value value) throws OneRuntimeException {
        values.set(index(key, values.size()), value);
    }

    /**
     * The key as an index of a sequence of that length.
     */
    static int index(Value key, int length) throws OneRuntimeException {
        // asInt narrows first, so a long key of 4294967297 becomes index 1.
        int index = key.asInt();
        // With length 3, a key of -1 or 3 throws "Index -1 out of bounds for length 3" or its
        // like. An empty sequence rejects every key.
        if (index < 0 || index >= length) throw new OneRuntimeException("Index " + index + " out of bounds for length " + length);
        return index;
    }

    @Override
    public Value getSize() {
        return new IntegerValue(values.size());
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public String asString() throws OneRuntimeException {
        return join(values);
    }

    /**
     * The printed form of a sequence: [a, b, c].
     */
    static String join(List<Value> values) throws OneRuntimeException {
        // An empty sequence prints as "[]", and two elements print as "[1, 2]".
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) builder.append(", ");
            builder.append(ValueUtils.toString(values.get(i)));
        }
        return builder.append("]").toString();
    }
}
