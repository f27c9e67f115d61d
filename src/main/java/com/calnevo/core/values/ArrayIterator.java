/*
 * Walks an array from index 0 over its live backing array. next does not check hasNext, so
 * stepping past the end throws ArrayIndexOutOfBoundsException.
 */
package com.calnevo.core.values;

public class ArrayIterator extends IterableValue {

    private final ArrayValue array;
    private int position;

    public ArrayIterator(ArrayValue array) {
        this.array = array;
    }

    @Override
    public Value hasNext() {
        return position < array.values.length ? Value.ZTRUE : Value.ZFALSE;
    }

    @Override
    public Value next() {
        return array.values[position++];
    }
}
