package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

/**
 * A value with named fields. increment and decrement give the old and the new value.
 */
public interface Accessible {
    Value get(String name) throws OneRuntimeException;

    void set(String name, Value value) throws OneRuntimeException;

    Value[] increment(String name) throws OneRuntimeException;

    Value[] decrement(String name) throws OneRuntimeException;

    Value[] increment(int index) throws OneRuntimeException;

    Value[] decrement(int index) throws OneRuntimeException;
}
