package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

/**
 * A value whose elements are reached by a key or an index.
 */
public interface Elementable {
    Value getElement(Value key) throws OneRuntimeException;

    void setElement(Value key, Value value) throws OneRuntimeException;
}
