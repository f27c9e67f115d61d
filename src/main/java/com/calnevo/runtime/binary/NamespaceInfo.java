/*
 * Groups a namespace's modules and classes, each as a list of names parallel to an array, so a
 * name's position is its index. Name lookups throw OneRuntimeException when the name is absent,
 * while index lookups are unchecked. toObject presents both groups as fields of a single object.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.common.Function;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.utils.ListMap;
import com.calnevo.core.values.Fields;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.Value;

import java.util.ArrayList;

public class NamespaceInfo {

    private final ArrayList<String> sModules;
    private final ModuleInfo[] arModules;
    private final ArrayList<String> sClasses;
    private final ClassInfo[] arClasses;
    private final String name;
    private ObjectValue object;

    public NamespaceInfo(String name,ArrayList<String> sModules,ModuleInfo[] arModules,ArrayList<String> sClasses,ClassInfo[] arClasses) {
        this.name = name;
        this.sModules = sModules;
        this.arModules = arModules;
        this.sClasses = sClasses;
        this.arClasses = arClasses;
    }

    public ModuleInfo getModuleInfo(String name) throws OneRuntimeException {
        int index = sModules.indexOf(name);
        if (index==-1) throw new OneRuntimeException("Module '"+name+"' not found in package "+this.name);
        return arModules[index];
    }

    public ModuleInfo getModule(int index) {
        return this.arModules[index];
    }

    public ClassInfo getClassInfo(String name) throws OneRuntimeException {
        int index = sClasses.indexOf(name);
        if (index==-1) throw new OneRuntimeException("Class '"+name+"' not found in package "+this.name);
        return arClasses[index];
    }

    public ClassInfo getClassInfo(int index) {
        return this.arClasses[index];
    }

    /**
     * Built afresh on each call, unlike the module and class objects, which are cached by their
     * own toObject; modules and classes share one map keyed by name.
     */
    public Value toObject() {
        ListMap<String,Value> map = new ListMap<String,Value>();
        for (int i=0; i<arModules.length; i++) {
            map.put(sModules.get(i),arModules[i].toObject());
        }
        for (int i=0; i<arClasses.length; i++) {
            map.put(sClasses.get(i),arClasses[i].toObject());
        }
        return new ObjectValue("PackageObject["+this.name+"]",new Fields(map),new ListMap<String,Function>());
    }
}
