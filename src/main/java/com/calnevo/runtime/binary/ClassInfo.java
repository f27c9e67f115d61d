/*
 * Describes a class loaded from a binary: its field names and its functions, held as parallel name
 * and function collections. createInstance builds an instance whose fields start null and runs the
 * class's first function as its initializer. toObject exposes that step to scripts as a callable
 * createInstance.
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

public class ClassInfo {

    String name;
    String absoluteName;

    private final ArrayList<String> sFields;
    private final ArrayList<String> sFunctions;
    private final RTFunction[] arFunctions;
    private ObjectValue object;

    public ClassInfo(String name,String absoluteName,ArrayList<String> sFields,ArrayList<String> sFunctions,RTFunction[] arFunctions) {
        this.name = name;
        this.absoluteName = absoluteName;
        this.sFields = sFields;
        this.arFunctions = arFunctions;
        this.sFunctions = sFunctions;
    }

    /**
     * Returns -1 for an unknown name instead of throwing, unlike getFunction.
     */
    public int getField(String name) throws OneRuntimeException {
        return sFields.indexOf(name);
    }

    public RTFunction getFunction(String name) throws OneRuntimeException {
        int index = sFunctions.indexOf(name);
        if (index==-1) throw new OneRuntimeException("Function '"+name+"' not found in class "+this.absoluteName);
        return arFunctions[index];
    }

    public ObjectValue createInstance(Value[] args) throws OneRuntimeException {
        ListMap<String,Function> functions = new ListMap<>();
        for (int i=0; i<arFunctions.length; i++) functions.put(sFunctions.get(i),arFunctions[i]);
        // Wrapping a null-filled array gives a list already sized to the field count, so fields
        // can be set by index.
        ArrayList<Value> arFields = new ArrayList<>(Arrays.asList(new Value[sFields.size()]));
        SpecialObjectValue sobj = new SpecialObjectValue(this.name,new Fields(sFields,arFields),functions);
        sobj.classInfo = this;
        // Function 0 acts as the constructor; invoke runs it on the current VirtualMachine thread
        // with the new object as receiver.
        sobj.invoke(0,args);
        return sobj;
    }

    public Value toObject() {
        // Built on the first call and cached, exposing only createInstance.
        if (this.object==null) {
            this.object = new ObjectValue("ClassObject["+this.name+"]");
            this.object.addFunction("createInstance",(args)->{
                return this.createInstance(args);
            });
        }
        return this.object;
    }

    public String getName() {
        return this.name;
    }
}
