package com.calnevo.core.common;

import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.Value;

/**
 * A thread that interprets compiled functions. The context is the object whose fields and methods
 * the function reaches.
 */
public interface VirtualMachine {
    Value invoke(RTFunction function, Value[] args);

    Value invoke(RTFunction function, Value[] args, ObjectValue context);
}
