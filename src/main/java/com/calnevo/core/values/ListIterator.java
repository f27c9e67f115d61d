/*
 * Walks a list from index 0 over its live backing list, so elements added during the walk are
 * reached too. next past the end throws IndexOutOfBoundsException.
 */
package com.calnevo.core.values;

public class ListIterator extends IterableValue {

    private final ListValue list;
    private int position;

    public ListIterator(ListValue list) {
        this.list = list;
    }

    @Override
    public Value hasNext() {
        return position < list.values.size() ? Value.ZTRUE : Value.ZFALSE;
    }

    @Override
    public Value next() {
        return list.values.get(position++);
    }
}
