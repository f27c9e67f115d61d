package com.calnevo.core.common;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.Value;

/**
 * Something a program can call: compiled code or a Java function of the runtime or a library.
 */
@FunctionalInterface
public interface Function {
    Value execute(Value[] arguments) throws OneRuntimeException;
}
