/*
 * Describes a loaded module: field names with one value slot each, and functions held as parallel
 * name and function collections. Fields and functions can be reached by name, which throws
 * OneRuntimeException when the name is absent, or by index, which is unchecked. toObject wraps the
 * field slots and functions in a script-visible object built once.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.common.Function;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.utils.ListMap;
import com.calnevo.core.values.Fields;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.Value;

import java.util.ArrayList;
import java.util.Arrays;

public class ModuleInfo {

    String name;
    String absoluteName;

    private final ArrayList<String> sFields;
    private final ArrayList<String> sFunctions;
    private final ArrayList<Value> arFields;
    private final RTFunction[] arFunctions;
    private ObjectValue object;

    public ModuleInfo(String name,String absoluteName,ArrayList<String> sFields,ArrayList<String> sFunctions,RTFunction[] arFunctions) {
        this.name = name;
        this.absoluteName = absoluteName;
        this.sFields = sFields;
        // Slots start null, one per field name, so setting by index works right away.
        this.arFields = new ArrayList<>(Arrays.asList(new Value[sFields.size()]));
        this.arFunctions = arFunctions;
        this.sFunctions = sFunctions;
    }

    public Object getField(String name) throws OneRuntimeException {
        return arFields.get(fieldID(name));
    }

    public void setField(String name,Value value) throws OneRuntimeException {
        arFields.set(fieldID(name),value);
    }

    /**
     * Index access skips the name check, so a bad index throws IndexOutOfBoundsException from the
     * list.
     */
    public Value getField(int index) {
        return arFields.get(index);
    }

    public void setField(int index,Value value) throws OneRuntimeException {
        arFields.set(index,value);
    }

    public RTFunction getFunction(String name) throws OneRuntimeException {
        int index = sFunctions.indexOf(name);
        if (index==-1) throw new OneRuntimeException("Function '"+name+"' not found in module "+this.absoluteName);
        return arFunctions[index];
    }

    public RTFunction getFunction(int index) {
        return arFunctions[index];
    }

    /**
     * Shared by the name-based getter and setter, so both report a missing field the same way.
     */
    private int fieldID(String name) throws OneRuntimeException {
        int index = sFields.indexOf(name);
        if (index==-1) throw new OneRuntimeException("Field '"+name+"' not found in module "+this.absoluteName);
        return index;
    }

    public Value toObject() {
        // Cached after the first call, so every caller gets the same object.
        if (object==null) {
            ListMap<String,Function> functions = new ListMap<>();
            for (int i=0; i<arFunctions.length; i++) functions.put(sFunctions.get(i),arFunctions[i]);

            object = new ObjectValue("ModuleObject["+name+"]",new Fields(sFields,arFields),functions);
        }
        return object;
    }

}
