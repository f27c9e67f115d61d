package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

/**
 * An iterator a program walks: hasNext gives a boolean value, next the next element.
 */
public abstract class IterableValue extends Value {

    public abstract Value hasNext();

    public abstract Value next() throws OneRuntimeException;

    @Override
    public int getType() {
        return 4;
    }
}
