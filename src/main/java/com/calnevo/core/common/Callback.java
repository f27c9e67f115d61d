package com.calnevo.core.common;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.Value;

/**
 * Runs a function for a caller that is no VirtualMachine.
 */
public interface Callback {
    void callback(Function function, Value[] args) throws OneRuntimeException;

    void callback(Function function, Value[] args, ObjectValue context) throws OneRuntimeException;
}
