package com.calnevo.core.values;

import com.calnevo.core.common.Callback;
import com.calnevo.core.common.Function;
import com.calnevo.core.common.VirtualMachine;
import com.calnevo.core.exceptions.OneRuntimeException;

/**
 * A function as a value. Compiled code runs on the current VirtualMachine, with the bound object
 * as its context; from a thread that is no VirtualMachine it goes to the callbacker, which runs it
 * on a new one.
 */
public class FunctionValue extends Value {

    private final Function function;
    private Callback callbacker;
    ObjectValue context;

    public FunctionValue(Function function) {
        this.function = function;
    }

    public void setCallbacker(Callback callbacker) {
        this.callbacker = callbacker;
    }

    public Function getFunction() {
        return function;
    }

    public Value execute(Value[] args) throws OneRuntimeException {
        if (function instanceof RTFunction && Thread.currentThread() instanceof VirtualMachine) {
            return ((VirtualMachine) Thread.currentThread()).invoke((RTFunction) function, args, context);
        }
        if (!(function instanceof RTFunction) || callbacker == null) return function.execute(args);
        if (context == null) {
            callbacker.callback(function, args);
        } else {
            callbacker.callback(function, args, context);
        }
        return Value.VOID_VALUE;
    }

    @Override
    public int getType() {
        return 10;
    }
}
