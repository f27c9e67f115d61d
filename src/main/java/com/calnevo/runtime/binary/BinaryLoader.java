/*
 * Decodes a binary image into a BinaryInfo by reading it sequentially, in big-endian order,
 * through a DataInputStream. loadBinary reads the constant pools, then the initialization
 * function, then the namespace table. The namespace, module, class and function loaders are then
 * called in that nested order. They rely on the constant pool and on the current namespace and
 * name fields set by their callers, and those fields also build the qualified function names.
 * Every count and length passes readSize, which rejects negative values and values larger than the
 * bytes left.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.StringValue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BinaryLoader {

    private final ByteArrayInputStream bytes;
    private final DataInputStream stream;
    private ConstantPool constants;

    private final BinaryInfo binary;

    private String currentNamespace;
    private String currentName;
    private String functionName;

    /**
     * The name labels the resulting BinaryInfo; the one-argument constructor uses "Noname".
     */
    public BinaryLoader(String name,byte[] code) {
        this.bytes = new ByteArrayInputStream(code);
        this.stream = new DataInputStream(bytes);
        binary = new BinaryInfo(name);
    }

    public BinaryLoader(byte[] code) {
        this.bytes = new ByteArrayInputStream(code);
        this.stream = new DataInputStream(bytes);
        binary = new BinaryInfo("Noname");
    }

    public BinaryInfo loadBinary() throws IOException, OneRuntimeException {
        // Each pool is a signed 16-bit count followed by its values: 4-byte ints, then 8-byte
        // doubles, then 8-byte longs, so a count above 32767 reads as negative and is rejected.
        IntegerValue[] iConst = new IntegerValue[readSize(stream.readShort())]; for (int i=0; i<iConst.length; i++) iConst[i] = new IntegerValue(stream.readInt());
        FloatValue[]  fConst = new FloatValue[readSize(stream.readShort())]; for (int i=0; i<fConst.length; i++) fConst[i] = new FloatValue(stream.readDouble());
        LongValue[] lConst = new LongValue[readSize(stream.readShort())]; for (int i=0; i<lConst.length; i++) lConst[i] = new LongValue(stream.readLong());

        // Strings come last in the pool: a 16-bit length, then that many 2-byte chars.
        StringValue[] aConst = new StringValue[readSize(stream.readShort())];
        for (int i=0; i<aConst.length; i++) {
            int len = readSize(stream.readShort());
            char[] chrs = new char[len];
            for (int x=0; x<len; x++) chrs[x] = stream.readChar();
            aConst[i] = new StringValue(new String(chrs));
        }

        // The pool must exist before any name is read, because readConstantName indexes its string
        // array.
        this.constants = new ConstantPool(iConst,fConst,lConst,aConst);

        // currentNamespace is still null here, so getFunctionName returns the bare name <init>.
        this.functionName = "<init>";
        RTFunction initialization = loadFunction();

        // The namespace count is a signed byte, so only 0 to 127 pass readSize; all namespace
        // names come before any namespace body in the stream.
        int len = readSize(stream.readByte());
        ArrayList<String> sNamespaces = new ArrayList<>(len);
        NamespaceInfo[] arNamespaces = new NamespaceInfo[len];
        for (int i=0; i<len; i++)
            sNamespaces.add(readConstantName());
        for (int i=0; i<len; i++) {
            // Set before each body so the module, class and function names built inside carry this
            // namespace.
            currentNamespace = sNamespaces.get(i);
            arNamespaces[i] = loadNamespace();
        }

        binary.setConstantPool(this.constants);
        binary.setInitialization(initialization);
        binary.setNamespaces(sNamespaces,arNamespaces);
        return binary;
    }

    public NamespaceInfo loadNamespace() throws IOException, OneRuntimeException {
        // A missing 'F' marker yields a null entry, and the marker byte has still been consumed.
        if (stream.readByte()!='F') return null;

        int len = readSize(stream.readByte());
        ArrayList<String> sModules = new ArrayList<>(len);
        ModuleInfo[] arModules = new ModuleInfo[len];
        for (int i=0; i<len; i++)
            sModules.add(readConstantName());

        // The layout is module names, then class names, then module bodies, then class bodies, and
        // the loops below keep that order.
        int classlen = readSize(stream.readByte());
        ArrayList<String> sClasses = new ArrayList<>(classlen);
        ClassInfo[] arClasses = new ClassInfo[classlen];
        for (int i=0; i<classlen; i++)
            sClasses.add(readConstantName());


        for (int i=0; i<len; i++) {
            // currentName feeds the absolute name and the function names of the module being
            // loaded.
            this.currentName = sModules.get(i);
            arModules[i] = loadModule();
        }

        for (int i=0; i<classlen; i++) {
            this.currentName = sClasses.get(i);
            arClasses[i] = loadClass();
        }

        return new NamespaceInfo(this.currentNamespace,sModules,arModules,sClasses,arClasses);
    }

    public ModuleInfo loadModule() throws IOException, OneRuntimeException {
        // Modules and classes share the 'I' marker and the same layout: field names, function
        // names, then one function body per name.
        if (stream.readByte()!='I') return null;

        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> funcNames = new ArrayList<>();

        int fields = readSize(stream.readByte());
        for (int i=0; i<fields; i++)
            fieldNames.add(readConstantName());

        int funcs = readSize(stream.readByte());
        for (int i=0; i<funcs; i++)
            funcNames.add(readConstantName());

        RTFunction[] arrFunctions = new RTFunction[funcs];
        for (int i=0; i<funcs; i++) {
            this.functionName = funcNames.get(i);
            arrFunctions[i] = loadFunction();
        }

        // The absolute name is namespace::name, as in "app::Main".
        return new ModuleInfo(this.currentName, this.currentNamespace+"::"+this.currentName,fieldNames,funcNames,arrFunctions);
    }

    /**
     * Decodes exactly like loadModule but produces a ClassInfo.
     */
    public ClassInfo loadClass() throws IOException, OneRuntimeException {
        if (stream.readByte()!='I') return null;

        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<String> funcNames = new ArrayList<>();

        int fields = readSize(stream.readByte());
        for (int i=0; i<fields; i++)
            fieldNames.add(readConstantName());

        int funcs = readSize(stream.readByte());
        for (int i=0; i<funcs; i++)
            funcNames.add(readConstantName());

        RTFunction[] arrFunctions = new RTFunction[funcs];
        for (int i=0; i<funcs; i++) {
            this.functionName = funcNames.get(i);
            arrFunctions[i] = loadFunction();
        }

        return new ClassInfo(this.currentName, this.currentNamespace+"::"+this.currentName,fieldNames,funcNames,arrFunctions);
    }

    public RTFunction loadFunction() throws IOException {
        // A function body is the 'G' marker, a non-negative 16-bit locals count, a 32-bit code
        // length, then the code bytes.
        if (stream.readByte()!='G') return null;

        int locals = stream.readShort();
        if (locals<0) throw new IOException("Invalid locals count "+locals);
        int length = readSize(stream.readInt());
        byte[] code = new byte[length];
        // readSize capped length at the bytes left in the in-memory stream, so this single read
        // fills the whole array.
        stream.read(code);

        // Every function keeps a reference to this loader's BinaryInfo, which is filled in only at
        // the end of loadBinary.
        return new RTFunction(getFunctionName(), this.binary,locals,code);
    }

    /**
     * Bounds a count by the remaining input so a corrupt value cannot size an array beyond the
     * image, and returns the value unchanged.
     */
    private int readSize(int size) throws IOException {
        if (size<0 || size>bytes.available()) throw new IOException("Invalid size "+size);
        return size;
    }

    /**
     * Names are stored as 16-bit indices into the string pool; an out-of-range index raises an
     * IOException.
     */
    private String readConstantName() throws IOException, OneRuntimeException {
        int index = stream.readShort();
        if (index<0 || index>=constants.aConst.length) throw new IOException("Invalid constant index "+index);
        return constants.aConst[index].asString();
    }

    /**
     * Namespace "app", module "Main" and function "main" give "app::Main.main"; before any
     * namespace is set, only the function name is used.
     */
    private String getFunctionName() {
        if (currentNamespace==null) return this.functionName;
        StringBuilder builder = new StringBuilder(currentNamespace);
        builder.append("::");
        builder.append(currentName);
        builder.append(".");
        builder.append(this.functionName);
        return builder.toString();
    }
}
