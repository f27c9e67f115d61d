/*
 * Holds a loaded binary: its constant pool, its namespaces as parallel name and value collections,
 * and its initialization function. BinaryLoader fills it through setConstantPool,
 * setInitialization and setNamespaces, and the typed load methods, namespace lookups and entry
 * lookup all read that state, so those setters must run first. Qualified names take the form
 * namespace::name and are split at the first "::". toObject builds a script-visible object once
 * and caches it.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.common.Binarable;
import com.calnevo.core.common.Function;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.utils.ListMap;
import com.calnevo.core.values.Fields;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.Value;

import java.util.ArrayList;

public class BinaryInfo implements Binarable {

    private ConstantPool constants;

    private ArrayList<String> sNamespaces;
    private NamespaceInfo[] arNamespaces;
    private RTFunction initialization;
    private final String binaryName;
    private ObjectValue object;

    public BinaryInfo(String name) {
        this.binaryName = name;
    }

    /**
     * The typed loaders index the pool directly; an index out of range throws
     * ArrayIndexOutOfBoundsException rather than a runtime error.
     */
    public IntegerValue iload(int index) {
        return constants.iConst[index];
    }

    public LongValue lload(int index) {
        return constants.lConst[index];
    }

    public FloatValue fload(int index) {
        return constants.fConst[index];
    }

    public Value aload(int index) {
        return constants.aConst[index];
    }

    public void setNamespaces(ArrayList<String> sNamespaces, NamespaceInfo[] namespaces) {
        this.sNamespaces = sNamespaces;
        this.arNamespaces = namespaces;
    }

    /**
     * sNamespaces and arNamespaces are parallel, so a name's position in the list is its namespace id.
     */
    public NamespaceInfo getNamespace(String name) throws OneRuntimeException {
        int index = sNamespaces.indexOf(name);

        if (index==-1)
            throw new OneRuntimeException("Package '"+name+"' not found");

        return arNamespaces[index];
    }

    public NamespaceInfo getNamespace(int id) {
        return arNamespaces[id];
    }

    public void setConstantPool(ConstantPool constantPool) {
        this.constants = constantPool;
    }

    /**
     * For "app::Main" the namespace is "app" and the module "Main", and the function looked up is
     * always the one named main. Only the namespace part is trimmed, and an entry without "::"
     * makes substring throw because indexOf returns -1.
     */
    public RTFunction getEntryFunction(String entry) throws OneRuntimeException {
        int modst = entry.indexOf("::");
        String namespace = entry.substring(0, modst).trim();
        String module = entry.substring(modst+2,entry.length());
        return getNamespace(namespace).getModuleInfo(module).getFunction("main");
    }

    public RTFunction getInitialization() {
        return initialization;
    }

    public void setInitialization(RTFunction initialization) {
        this.initialization = initialization;
    }

    public String getName() {
        return this.binaryName;
    }

    /**
     * Index lookup at both levels with no check, unlike the name-based getNamespace, which throws
     * OneRuntimeException.
     */
    public ClassInfo getClassInfo(int namespaceId, int classId) {
        return getNamespace(namespaceId).getClassInfo(classId);
    }

    @Override
    public Value toObject() {
        // Built only on the first call, so a later setNamespaces is not reflected in the cached
        // object.
        if (this.object==null) {
            ArrayList<Value> values = new ArrayList<>();
            for (int i=0; i<arNamespaces.length; i++) values.add(arNamespaces[i].toObject());

            ListMap<String,Value> map = new ListMap<>(sNamespaces,values);
            object = new ObjectValue("BinaryObject["+binaryName+"]",new Fields(map),new ListMap<String, Function>());
            // Each added function takes a qualified name in args[0]; getModule and getClass split
            // it the way getEntryFunction does and resolve it through the named namespace.
            object.addFunction("getPackage",(Value args[])->getNamespace(args[0].asString()).toObject());
            object.addFunction("getModule",(Value args[])->{
                String[] strings = getModule(args[0].asString());
                return getNamespace(strings[0]).getModuleInfo(strings[1]).toObject();
            });
            object.addFunction("getClass",(Value args[])->{
                String[] strings = getModule(args[0].asString());
                return getNamespace(strings[0]).getClassInfo(strings[1]).toObject();
            });
        }
        return this.object;
    }

    /**
     * Splits at the first "::" and trims only the namespace part, so "a::b" gives {"a","b"}.
     */
    private String[] getModule(String entry) {
        int modst = entry.indexOf("::");
        String namespace = entry.substring(0, modst).trim();
        String module = entry.substring(modst+2,entry.length());
        return new String[]{namespace,module};
    }
}
