/*
 * An object value tied to a loaded class or module. Its method calls run through the
 * VirtualMachine that is the current thread, passing the object itself as receiver. Type checks
 * compare against the absolute name of the attached class, then of the module, before falling back
 * to the inherited check.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.common.Function;
import com.calnevo.core.common.VirtualMachine;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.utils.ListMap;
import com.calnevo.core.values.Fields;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.Value;

public class SpecialObjectValue extends ObjectValue {

    ClassInfo classInfo;
    ModuleInfo moduleInfo;

    public SpecialObjectValue(String name) {
        super(name);
    }

    public SpecialObjectValue(ClassInfo classInfo) {
        super(classInfo.name);
        this.classInfo = classInfo;
    }

    public SpecialObjectValue(ModuleInfo moduleInfo) {
        super(moduleInfo.name);
        this.moduleInfo = moduleInfo;
    }

    public SpecialObjectValue(String name, Fields fields, ListMap<String, Function> functions) {
        super(name, fields, functions);
    }

    @Override
    public Value invoke(int index, Value[] args) throws OneRuntimeException {
        // Calling from a thread that is not a VirtualMachine throws ClassCastException, and the
        // stored functions are expected to be RTFunctions.
        VirtualMachine virtualMachine = (VirtualMachine)Thread.currentThread();
        return virtualMachine.invoke((RTFunction) this.functions.get(index),args,this);
    }

    @Override
    public Value invoke(String method, Value[] args) throws OneRuntimeException {
        VirtualMachine virtualMachine = (VirtualMachine)Thread.currentThread();
        return virtualMachine.invoke((RTFunction) this.functions.get(method),args,this);
    }

    @Override
    public boolean isType(String typeName) {
        if (classInfo!=null) return classInfo.absoluteName.equals(typeName);
        if (moduleInfo!=null) return moduleInfo.absoluteName.equals(typeName);
        return super.isType(typeName);
    }

    /**
     * ClassInfo does not override equals, so this is an identity comparison.
     */
    public boolean isType(ClassInfo classInfo) {
        return classInfo.equals(this.classInfo);
    }
}
