/*
 * Answers the runtime's library calls by id. Every constant is 42 and every method is a function
 * squaring its first argument. execute 0 subtracts, and any other id starts a callback. newClass
 * makes a TestError exception value whose message comes from its first argument.
 */
package com.calnevo.runtime.launcher;

import com.calnevo.core.common.ClassContainer;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.libraries.Library;
import com.calnevo.core.operations.Arithmetic;
import com.calnevo.core.values.ExceptionValue;
import com.calnevo.core.values.FunctionValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;

/**
 * The library of the plug-in that LauncherTest builds. Call 1 runs a function value from a thread
 * that is no interpreter thread.
 */
public class TestLibrary implements Library {

    @Override
    public String getName() {
        // Programs and the launcher's messages refer to the library by this name.
        return "testlib";
    }

    @Override
    public Value constant(int id) {
        return new IntegerValue(42);
    }

    @Override
    public Value method(int id) {
        return new FunctionValue(args -> Arithmetic.mult(args[0], args[0]));
    }

    @Override
    public Value execute(int id, Value[] args) throws OneRuntimeException {
        // sub takes the right operand first, so this gives args[0] minus args[1]: 10 and 3 give 7.
        if (id == 0) return Arithmetic.sub(args[1], args[0]);
        // execute returns without waiting for the callback, and a OneRuntimeException from the
        // callback is printed rather than thrown.
        new Thread(() -> {
            try {
                ((FunctionValue) args[0]).execute(new Value[]{new StringValue("from callback")});
            } catch (OneRuntimeException ex) {
                System.out.println(ex.getMessage());
            }
        }).start();
        return Value.VOID_VALUE;
    }

    @Override
    public Value newClass(int id, Value[] args) throws OneRuntimeException {
        // The first argument's asString becomes the message, which prints as TestError: bad.
        return new ExceptionValue("TestError", args[0].asString());
    }

    @Override
    public ClassContainer initClass(int id) {
        return () -> "TestError";
    }
}
