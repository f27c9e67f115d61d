package com.calnevo.core.values;

import com.calnevo.core.common.Binarable;
import com.calnevo.core.common.Function;
import com.calnevo.core.common.VirtualMachine;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.utils.CodeReader;

/**
 * A compiled function of a binary. It runs on the VirtualMachine of the current thread.
 */
public class RTFunction extends Value implements Function {

    private final String name;
    private final Binarable binary;
    private final int locals;
    private final byte[] code;

    public RTFunction(String name, Binarable binary, int locals, byte[] code) {
        this.name = name;
        this.binary = binary;
        this.locals = locals;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getLocals() {
        return locals;
    }

    public Binarable getBinary() {
        return binary;
    }

    /**
     * A new reader at the start of the code, so each call reads it from the beginning.
     */
    public CodeReader getReader() {
        return new CodeReader(code);
    }

    @Override
    public Value execute(Value[] arguments) throws OneRuntimeException {
        if (!(Thread.currentThread() instanceof VirtualMachine)) throw new OneRuntimeException("Cannot run function " + name + " outside the runtime");
        return ((VirtualMachine) Thread.currentThread()).invoke(this, arguments);
    }

    @Override
    public int getType() {
        return 10;
    }
}
