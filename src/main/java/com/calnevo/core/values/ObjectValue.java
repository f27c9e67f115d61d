/*
 * A named object whose fields and functions sit in ListMaps, each reached by name or by position.
 * Name lookups resolve to a position and then share the positional code. invoke calls a function
 * directly, while reference wraps it in a FunctionValue bound to this object as its context. The
 * name doubles as the type for isType and as the printed form.
 */
package com.calnevo.core.values;

import com.calnevo.core.common.Function;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.operations.Arithmetic;
import com.calnevo.core.utils.ListMap;

/**
 * An object: a name, fields and functions, each reached by name or by position.
 */
public class ObjectValue extends Value implements Accessible {

    private final String name;
    private final Fields fields;
    protected final ListMap<String, Function> functions;

    public ObjectValue(String name) {
        this(name, new Fields(new ListMap<>()), new ListMap<>());
    }

    public ObjectValue(String name, Fields fields, ListMap<String, Function> functions) {
        this.name = name;
        this.fields = fields;
        this.functions = functions;
    }

    public void addFunction(String name, Function function) {
        functions.put(name, function);
    }

    public Value invoke(String method, Value[] args) throws OneRuntimeException {
        // The function runs through its own execute with no context, so a compiled function
        // reaches the current VirtualMachine without this object, unlike a reference.
        return function(method).execute(args);
    }

    public Value invoke(int index, Value[] args) throws OneRuntimeException {
        // A position past the end throws IndexOutOfBoundsException from the list, not a
        // OneRuntimeException.
        return functions.get(index).execute(args);
    }

    /**
     * A function value that runs the method with this object as its context.
     */
    public FunctionValue reference(String method) throws OneRuntimeException {
        return bind(function(method));
    }

    public FunctionValue reference(int index) {
        return bind(functions.get(index));
    }

    private FunctionValue bind(Function function) {
        FunctionValue value = new FunctionValue(function);
        // Setting the package-private context is what makes FunctionValue.execute pass this object
        // to the VirtualMachine.
        value.context = this;
        return value;
    }

    private Function function(String method) throws OneRuntimeException {
        Function function = functions.get(method);
        if (function == null) throw new OneRuntimeException("Function '" + method + "' not found in object " + name);
        return function;
    }

    private int field(String field) throws OneRuntimeException {
        // Names are found with indexOf, a linear scan, so lookups cost more as fields grow.
        int index = fields.keys.indexOf(field);
        if (index == -1) throw new OneRuntimeException("Field '" + field + "' not found in object " + name);
        return index;
    }

    @Override
    public Value get(String field) throws OneRuntimeException {
        return get(field(field));
    }

    @Override
    public void set(String field, Value value) throws OneRuntimeException {
        set(field(field), value);
    }

    public Value get(int index) {
        return fields.values.get(index);
    }

    public void set(int index, Value value) {
        fields.values.set(index, value);
    }

    @Override
    public Value[] increment(String field) throws OneRuntimeException {
        return increment(field(field));
    }

    @Override
    public Value[] decrement(String field) throws OneRuntimeException {
        return decrement(field(field));
    }

    @Override
    public Value[] increment(int index) throws OneRuntimeException {
        // The old value is read before the store. Index 0 of the result holds it and index 1 the
        // stored value. A field holding a non-number makes Arithmetic throw before anything is
        // stored, leaving the field unchanged.
        Value old = get(index);
        set(index, Arithmetic.add(Value.ONE_NUMBER, old));
        return new Value[]{old, get(index)};
    }

    @Override
    public Value[] decrement(int index) throws OneRuntimeException {
        Value old = get(index);
        set(index, Arithmetic.sub(Value.ONE_NUMBER, old));
        return new Value[]{old, get(index)};
    }

    public boolean isType(String typeName) {
        return name.equals(typeName);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String asString() throws OneRuntimeException {
        // ExceptionValue overrides toString, so such an object prints as its type, a colon and its
        // message instead of its bare name.
        return toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
