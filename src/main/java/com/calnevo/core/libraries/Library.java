package com.calnevo.core.libraries;

import com.calnevo.core.common.ClassContainer;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.Value;

/**
 * A library of constants, methods and classes that a program reaches by the library's name and
 * an id. A plug-in's main class implements it, with a public constructor without arguments.
 */
public interface Library {
    String getName();

    Value constant(int id) throws OneRuntimeException;

    /**
     * The method as a value the program can call.
     */
    Value method(int id) throws OneRuntimeException;

    Value execute(int id, Value[] args) throws OneRuntimeException;

    Value newClass(int id, Value[] args) throws OneRuntimeException;

    ClassContainer initClass(int id) throws OneRuntimeException;
}
