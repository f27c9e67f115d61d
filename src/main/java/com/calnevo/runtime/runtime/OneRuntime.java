/*
 * Interprets compiled program binaries on Java threads. The constructor loads the start binary
 * through addBinary. startApp runs that binary's initialization on the calling thread and then
 * launches the entry function on a new VMThread, and stopApp halts the registered threads. Each
 * VMThread executes functions in invoke, a loop that reads one opcode at a time, with an operand
 * stack and a locals array per call, while module fields live in the shared BinaryInfo objects
 * that every thread sees. The synchronized newThread, removeThread and stopApp guard the shared
 * thread list, and ThreadValue lets running code start, stop, name and join threads.
 */
package com.calnevo.runtime.runtime;

import com.calnevo.core.common.Callback;
import com.calnevo.core.common.ClassContainer;
import com.calnevo.core.common.DoneListener;
import com.calnevo.core.common.Function;
import com.calnevo.core.common.IConsole;
import com.calnevo.core.common.VirtualMachine;
import com.calnevo.core.exceptions.BaseException;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.libraries.Libraries;
import com.calnevo.core.libraries.Library;
import com.calnevo.core.operations.Arithmetic;
import com.calnevo.core.operations.Bitwise;
import com.calnevo.core.operations.Conditional;
import com.calnevo.core.utils.CodeReader;
import com.calnevo.core.values.Accessible;
import com.calnevo.core.values.ArrayIterator;
import com.calnevo.core.values.ArrayValue;
import com.calnevo.core.values.Elementable;
import com.calnevo.core.values.ExceptionValue;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.FunctionValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.IterableValue;
import com.calnevo.core.values.ListIterator;
import com.calnevo.core.values.ListValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.MapIterator;
import com.calnevo.core.values.MapValue;
import com.calnevo.core.values.ObjectValue;
import com.calnevo.core.values.RTFunction;
import com.calnevo.core.values.Sizable;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Types;
import com.calnevo.core.values.Value;
import com.calnevo.core.values.ValueUtils;
import com.calnevo.runtime.binary.BinaryInfo;
import com.calnevo.runtime.binary.BinaryLoader;
import com.calnevo.runtime.binary.ClassInfo;
import com.calnevo.runtime.binary.ModuleInfo;
import com.calnevo.runtime.binary.SpecialObjectValue;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance owns the binaries and threads of one program run. VMThread and ThreadValue are
 * inner classes, so they use its console, thread counter, thread list and callback directly.
 */
public class OneRuntime
{
    // Fields
    private final Callback callback = new Callback()
    {

        @Override
        public void callback(Function function, Value[] args) throws OneRuntimeException
        {
            // No context is given, so run later picks the invoke overload without a context;
            // startThread registers the thread in vThreads before starting it.
            startThread("callback", function, args);
        }

        @Override
        public void callback(Function function, Value[] args, ObjectValue context) throws OneRuntimeException
        {
            // newThread registers the thread and stores function, arguments and context, so start
            // alone is enough afterwards; when the context is not null, run passes it to the
            // context-taking invoke overload.
            VMThread thread = newThread("callback", function, args, context);
            thread.start();
        }
    };
    /**
     * Binaries from the constructor, from direct addBinary calls and from the load method used by
     * case 110 are appended here in load order; addBinary is the only place that adds to it.
     */
    private final ArrayList<BinaryInfo> binaries; // All app binaries

    /**
     * Holds the threads made by newThread until removeThread or stopApp takes them out. The
     * initialization thread built directly in startApp is never added.
     */
    private final ArrayList<VMThread> vThreads; // All app threads
    private final BinaryInfo startBinary; // The main app binary
    /**
     * Shared numbering counter: each VMThread constructor uses its current value for the default
     * name and as the id, then increments it, so the first thread gets id 0.
     */
    private int threadID; // Last number of the thread
    private boolean bInit = true;   // Running initialization
    private final String entry;    //Entry function name
    private final IConsole console;  //Console
    private DoneListener doneListener; //End of main thread listener

    // Functions
    // ::::::OneRuntime Functions::::::
    public OneRuntime(byte[] binaryCode, String functionName, IConsole console) throws OneRuntimeException
    {
        // Both lists must exist before addBinary runs at the end of the constructor, because
        // addBinary appends the start binary to binaries.
        binaries = new ArrayList<>();
        vThreads = new ArrayList<>();
        this.console = console;
        entry = functionName;
        threadID = 0;
        startBinary = addBinary("<start>", binaryCode);
    }

    /**
     * Parses the raw bytes with a BinaryLoader, appends the result to binaries and returns it. An
     * IOException while parsing becomes a OneRuntimeException carrying the cause's text, and
     * nothing is added in that case.
     */
    public final BinaryInfo addBinary(String name, byte[] binary) throws OneRuntimeException
    {
        try
        {
            BinaryLoader loader = new BinaryLoader(name, binary);   //Create loader
            BinaryInfo binaryInfo = loader.loadBinary();   //Convert to BinaryInfo
            binaries.add(binaryInfo);   //Save BinaryInfo
            return binaryInfo;
        }
        catch (IOException ex)
        {
            throw new OneRuntimeException("Cannot load binary: " + ex);
        }
    }

    public void setDoneListener(DoneListener doneListener)
    {
        this.doneListener = doneListener;
    }

    /**
     * Start App Method
     *
     * @param args The starting arguments
     * @throws OneRuntimeException One Exception
     */
    public void startApp(Value[] args) throws OneRuntimeException
    {
        //Run <init> RTFunction
        VMThread thread = new VMThread("runtime-init");
        // runFunction calls invoke directly instead of starting the Java thread, so initialization
        // runs to completion on the caller's thread, and the module fields it sets are in place
        // before the main thread below starts.
        thread.runFunction(startBinary.getInitialization(), args);
        //Start main thread
        startThread("<main>", startBinary.getEntryFunction(entry), args);
    }

    /**
     * Stop App Method
     */
    public synchronized void stopApp()
    {
        // Works on a copy so that removing entries from vThreads inside the loop does not disturb
        // the iteration. It calls Thread.stop directly rather than stopThread, so each thread's
        // bRun flag is left unchanged.
        new ArrayList<>(vThreads).stream().forEach((vmt) ->
        {
            vThreads.remove(vmt);
            vmt.stop();
        });

    }

    // ::::::Thread Functions::::::
    /**
     * Start Thread Method
     *
     * @param name Thread Name
     * @param function Function to run
     * @param args Start arguments
     */
    public final void startThread(String name, Function function, Value[] args)
    {
        //Create thread
        VMThread thread = newThread(name, function, args, null);
        //Start thread
        thread.start();
    }

    /**
     * Synchronized because it changes the shared vThreads list and, through the VMThread
     * constructor, the threadID counter. The returned thread is registered but not started;
     * callers start it, or in case 32 leave it to the program's start call on the ThreadValue.
     */
    public final synchronized VMThread newThread(String name, Function function, Value[] args, ObjectValue context)
    {
        VMThread thread = new VMThread(name);
        vThreads.add(thread);
        thread.setParams(function, args, context);
        return thread;
    }

    /**
     * Synchronized with newThread and stopApp so that list updates from different VMThreads do not
     * interleave.
     */
    public synchronized void removeThread(VMThread vmt)
    {
        vThreads.remove(vmt);
    }

    /**
     * A Java thread that is also the interpreter for one chain of calls. Nested calls from cases
     * 13 and 17 recurse into invoke on the same Java thread, so the bRun flag is shared by every
     * frame of that chain.
     */
    public class VMThread extends Thread implements VirtualMachine
    {

        //Fields
        public int id; //Thread id
        public String name; //Thread name

        /**
         * Arguments for the entry function; invoke copies them into the locals of the first frame.
         */
        private Value[] vCallStack; //Function call Stack
        private Function fEntry; //Entry function

        /**
         * Checked before every instruction of every frame on this thread; once false, each active
         * invoke loop exits after its current instruction.
         */
        private boolean bRun; //Running code
        /**
         * Object context passed to the entry function; when null, the plain invoke overload is
         * used.
         */
        private ObjectValue callContext;

        //Functions
        public VMThread(String name)
        {
            // A null name gets a generated one whose number equals the id assigned below: with
            // threadID at 4 the thread is named thread-4, gets id 4 and leaves the counter at 5.
            if (name == null)
            {
                this.name = "thread-" + threadID;
            } else
            {
                this.name = name;
            }
            this.id = threadID++;
        }

        /**
         * Runs the entry function on whichever Java thread calls this method, not on this thread's
         * own. The entry must be an RTFunction because of the casts, and the value returned by
         * invoke is dropped.
         */
        public void runFunction(RTFunction entry, Value[] args)
        {
            this.fEntry = entry; //Set start function
            this.vCallStack = args; //Set arguments
            bRun = true; //Set run code

            if (callContext == null)
            {
                invoke((RTFunction) fEntry, vCallStack);
            } else
            {
                invoke((RTFunction) fEntry, vCallStack, callContext);
            }
        }

        /**
         * Only stores the entry, arguments and context for a later start; nothing runs here.
         */
        public void setParams(Function entry, Value[] args, ObjectValue context)
        {
            this.fEntry = entry; //Set start function
            this.vCallStack = args; //Set arguments
            bRun = true; //Set run code
            this.callContext = context;
        }

        /**
         * Clearing bRun makes any invoke loop on this thread exit before its next instruction; the
         * thread then leaves the registry and Thread.stop is called on it. The first call on any
         * thread also clears the runtime-wide bInit flag.
         */
        public void stopThread()
        {
            bRun = false; //Stop value execution

            if (bInit)
            {
                bInit = false;
            } //If initialization has finished.

            removeThread(this); //Remove from the thread list
            this.stop(); //Stop java thread
        }

        @Override
        public void run()
        {

            // Functions that are not RTFunction are Java implementations run through execute; a
            // OneRuntimeException from them is printed to the console instead of escaping the
            // thread.
            if (!(fEntry instanceof RTFunction)) //If not a OneRuntime function
            {
                try
                {
                    fEntry.execute(vCallStack); //Execute java function
                } catch (OneRuntimeException ex)
                {
                    console.println(ex.toString());
                }
            } else //If a OneRuntime function
            {
                if (callContext == null)
                {
                    invoke((RTFunction) fEntry, vCallStack);
                } else
                {
                    invoke((RTFunction) fEntry, vCallStack, callContext);
                }
                // Once the entry function returns, the thread unregisters itself and stops.
                stopThread();
            }

        }

        /**
         * Sets bRun and starts the Java thread, which then calls run with the function stored by
         * setParams. Java lets a Thread object be started only once, so this works for a thread
         * that has not yet been started, such as one made by case 32.
         */
        public void restart()
        {
            bRun = true;
            start();
        }

        @Override
        public Value invoke(RTFunction function, Value[] callstack)
        {
            // Passes a null context, so the cases that read the context (101 to 106, 108, 111 and
            // 112) have no object to work on in this call.
            return invoke(function, callstack, null);
        }

        @Override
        public Value invoke(RTFunction function, Value[] callstack, ObjectValue context)
        {

            // Slot 0 holds all arguments as one ArrayValue; arguments then fill slots 1 onward up
            // to the local count. For example with getLocals() of 2 and three arguments, the array
            // has 3 slots, slots 1 and 2 get the first two arguments and the third is reachable
            // only through slot 0; with fewer arguments the remaining slots stay null.
            Value[] vLocals = new Value[function.getLocals() + 1]; //Create Locals array (1st is array value)
            vLocals[0] = new ArrayValue(callstack); //Set array callstack

            //Copy callstack to locals
            if (callstack != null)
            {
                for (int i = 0; (i + 1 < vLocals.length) && (i < callstack.length); i++)
                {
                    vLocals[i + 1] = callstack[i];
                }
            }

            // Operand stack, try stack and caught exception are private to this call. An exception
            // not caught by a try in this same call is not passed on to the caller: it clears
            // bRun, which ends every frame on this thread.
            ValueStack stack = new ValueStack(); //Create Stack

            BinaryInfo binary = (BinaryInfo) function.getBinary(); //Get function binary info
            CodeReader code = function.getReader(); //Get Code Reader

            //Tries
            IntStack tries = new IntStack();
            //Exception caught
            ObjectValue exception = null;

            //Loop opcodes
            while (bRun)
            {
                try
                {
                    // Every operand after the opcode is read by the case itself, so each case must
                    // consume exactly the operand bytes its opcode carries or the next read starts
                    // in the middle of an instruction.
                    int op = (byte) code.readByte(); //Read opcode as a signed byte
                    // Scratch variables declared once because all case labels share the switch's
                    // scope.
                    int i, t, ns, md, fd, fl, c;
                    Value v, v1, v2, fc;
                    Accessible object;
                    int lbl;
                    
                    //Execute instruction depending on the opcode
                    switch (op)
                    {
                        // Constant loads by 16-bit index from the binary's pools; values from
                        // aload also supply, through asString, the names used by the library,
                        // field and method cases.
                        case 77:
                            stack.push(binary.aload(code.readShort()));
                            break;
                        case 75:
                            stack.push(binary.fload(code.readShort()));
                            break;
                        case 76:
                            stack.push(binary.lload(code.readShort()));
                            break;
                        // Pushes Java null rather than a Value object.
                        case 1:
                            stack.push(null);
                            break;
                        // Namespace, module and field indexes are single bytes consumed in that
                        // order, since Java evaluates the chained calls left to right.
                        case 4:
                            stack.push(binary.getNamespace(code.readByte()).getModule(code.readByte()).getField(code.readByte()));
                            break;
                        // Wraps a module function in a FunctionValue tied to the runtime callback,
                        // so the value can later be called by case 17 or run on a new thread by
                        // case 32.
                        case 2:
                            ns = code.readByte();
                            md = code.readByte();
                            fd = code.readByte();
                            RTFunction func = binary.getNamespace(ns).getModule(md).getFunction(fd);
                            FunctionValue functionValue = new FunctionValue(func);
                            functionValue.setCallbacker(callback);
                            stack.push(functionValue);
                            break;
                        // Local slots are addressed with a 16-bit index; slot 0 is the argument
                        // array built at the start of invoke.
                        case 5:
                            i = code.readShort();
                            stack.push(vLocals[i]);
                            break;
                        // The library is looked up by the name stored at a 16-bit aload index, and
                        // the constant is picked by an 8-bit index.
                        case 6:
                            fd = code.readShort();
                            i = code.readByte();
                            stack.push(Libraries.getLibrary(binary.aload(fd).asString()).constant(i));
                            break;
                        // Same lookup as case 6, but pushes the library method with the given
                        // 8-bit index.
                        case 8:
                            fd = code.readShort();
                            i = code.readByte();
                            stack.push(Libraries.getLibrary(binary.aload(fd).asString()).method(i));
                            break;
                        // The sub-code t selects the store: 68 stores the popped value, the others
                        // combine it with the current local through Arithmetic with the popped
                        // value as the first argument. For example t of 33 with 2 popped and the
                        // local holding 5 stores Arithmetic.add(2, 5). A sub-code not listed pops
                        // the value and stores nothing.
                        case 9:
                            t = code.readByte();
                            i = code.readShort();
                            v = stack.pop();
                            switch (t)
                            {
                                case 68:
                                    vLocals[i] = v;
                                    break;
                                case 33:
                                    vLocals[i] = Arithmetic.add(v, vLocals[i]);
                                    break;
                                case 34:
                                    vLocals[i] = Arithmetic.sub(v, vLocals[i]);
                                    break;
                                case 36:
                                    vLocals[i] = Arithmetic.div(v, vLocals[i]);
                                    break;
                                case 35:
                                    vLocals[i] = Arithmetic.mult(v, vLocals[i]);
                                    break;
                                case 38:
                                    vLocals[i] = Arithmetic.pow(v, vLocals[i]);
                                    break;
                                case 43:
                                    vLocals[i] = Arithmetic.bxor(v, vLocals[i]);
                                    break;
                            }
                            break;
                        // Same sub-codes as case 9, applied to a module field chosen by three byte
                        // indexes; the old field value is read before the switch even for a plain
                        // store.
                        case 10:
                            t = code.readByte();
                            ns = code.readByte();
                            md = code.readByte();
                            fl = code.readByte();
                            v = stack.pop();
                            ModuleInfo mod = binary.getNamespace(ns).getModule(md);
                            v1 = mod.getField(fl);
                            switch (t)
                            {
                                case 68:
                                    mod.setField(fl, v);
                                    break;
                                case 33:
                                    mod.setField(fl, Arithmetic.add(v, v1));
                                    break;
                                case 34:
                                    mod.setField(fl, Arithmetic.sub(v, v1));
                                    break;
                                case 36:
                                    mod.setField(fl, Arithmetic.div(v, v1));
                                    break;
                                case 35:
                                    mod.setField(fl, Arithmetic.mult(v, v1));
                                    break;
                                case 38:
                                    mod.setField(fl, Arithmetic.pow(v, v1));
                                    break;
                                case 43:
                                    mod.setField(fl, Arithmetic.bxor(v, v1));
                                    break;
                            }
                            break;
                        // The stack holds value, then target, then index on top. The old element
                        // is fetched before the switch, so the target's getElement runs even for a
                        // plain store.
                        case 11:
                            t = code.readByte();
                            v2 = stack.pop();   //Index
                            v1 = stack.pop();    //Array
                            v = stack.pop();   //Value
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                Value aval = elementable.getElement(v2);

                                switch (t)
                                {
                                    case 68:
                                        elementable.setElement(v2, v);
                                        break;
                                    case 33:
                                        elementable.setElement(v2, Arithmetic.add(v, aval));
                                        break;
                                    case 34:
                                        elementable.setElement(v2, Arithmetic.sub(v, aval));
                                        break;
                                    case 36:
                                        elementable.setElement(v2, Arithmetic.div(v, aval));
                                        break;
                                    case 35:
                                        elementable.setElement(v2, Arithmetic.mult(v, aval));
                                        break;
                                    case 38:
                                        elementable.setElement(v2, Arithmetic.pow(v, aval));
                                        break;
                                    case 43:
                                        elementable.setElement(v2, Arithmetic.bxor(v, aval));
                                        break;
                                }

                            } else
                            {
                                throw new OneRuntimeException("Cannot set element at non elementable type: " + ValueUtils.typeof(v1));
                            }
                            break;
                        // Target on top, value beneath; the field name is read from the aload pool
                        // only after the target passes the Accessible check, and the old value is
                        // fetched before the switch as in case 11.
                        case 12:
                            t = code.readByte();
                            v1 = stack.pop();
                            v = stack.pop();   //Value
                            if (v1 instanceof Accessible)
                            {
                                object = (Accessible) v1;
                                String access = binary.aload(code.readShort()).asString();
                                Value aval = object.get(access);

                                switch (t)
                                {
                                    case 68:
                                        object.set(access, v);
                                        break;
                                    case 33:
                                        object.set(access, Arithmetic.add(v, aval));
                                        break;
                                    case 34:
                                        object.set(access, Arithmetic.sub(v, aval));
                                        break;
                                    case 36:
                                        object.set(access, Arithmetic.div(v, aval));
                                        break;
                                    case 35:
                                        object.set(access, Arithmetic.mult(v, aval));
                                        break;
                                    case 38:
                                        object.set(access, Arithmetic.pow(v, aval));
                                        break;
                                    case 43:
                                        object.set(access, Arithmetic.bxor(v, aval));
                                        break;
                                }
                            } else
                            {
                                throw new OneRuntimeException("Cannot set field at non object type: " + ValueUtils.typeof(v1));
                            }
                            break;
                        // Arguments are popped into args from the last slot backwards, so the
                        // first pushed argument becomes args[0]: pushing a, b, c with a count of 3
                        // gives args {a, b, c}. The callee runs in a nested invoke on this thread,
                        // and a VOID_VALUE result leaves the stack untouched.
                        case 13:
                            ns = code.readByte();
                            md = code.readByte();
                            fd = code.readByte();
                            i = code.readByte();   //Arguments
                            Value[] args = new Value[i];
                            //Add arguments
                            for (int j = i - 1; j >= 0; j--)
                            {
                                args[j] = stack.pop();
                            }
                            v = invoke(binary.getNamespace(ns).getModule(md).getFunction(fd), args);      //return value
                            if (!v.equals(Value.VOID_VALUE))
                            { //If return a value
                                stack.push(v); //Push value
                            }
                            break;
                        // Library name from a 16-bit aload index, function from an 8-bit id. A
                        // missing library raises a OneRuntimeException, which, like every such
                        // error, stops the thread instead of entering a try block.
                        case 16:
                            fl = code.readShort();
                            fd = code.readByte();
                            i = code.readByte();   //Arguments
                            args = new Value[i];
                            //Add arguments
                            for (int j = i - 1; j >= 0; j--)
                            {
                                args[j] = stack.pop();
                            }
                            String libName = binary.aload(fl).asString();
                            Library library = Libraries.getLibrary(libName);
                            if (library == null)
                            {
                                throw new OneRuntimeException("Library '" + libName + "' not found.");
                            }
                            v = library.execute(fd, args);  //return value
                            if (!v.equals(Value.VOID_VALUE))
                            { //If return a value
                                stack.push(v); //Push value
                            }
                            break;
                        // The callee sits on top of the stack above its arguments. A FunctionValue
                        // is run through its execute method, a bare RTFunction through a nested
                        // invoke on this thread, and any other value is an error.
                        case 17:
                            i = code.readByte(); //Arguments
                            v1 = stack.pop();   //Function
                            args = new Value[i];
                            //Add arguments
                            for (int j = i - 1; j >= 0; j--)
                            {
                                args[j] = stack.pop(); //Add arguments
                            }
                            if (v1 instanceof FunctionValue)
                            {
                                FunctionValue fv = (FunctionValue) v1;
                                v = fv.execute(args);      //return value
                            } else if (v1 instanceof RTFunction)
                            {
                                RTFunction fv = (RTFunction) v1;
                                v = invoke(fv, args); //Get return value
                            } else
                            {
                                throw new OneRuntimeException("Cannot call non function value: " + ValueUtils.typeof(v1));
                            }
                            if (!v.equals(Value.VOID_VALUE))
                            { //If return a value
                                stack.push(v); //Push value
                            }
                            break;
                        // The length is popped and the new array gets that many slots, all null; a
                        // popped 3 gives a three-slot empty array.
                        case 18:
                            stack.push(new ArrayValue(new Value[stack.pop().asInt()]));
                            break;
                        case 19:
                            stack.push(new ListValue(new ArrayList<>()));
                            break;
                        // Pops the dimension sizes so that values[0] is the first one pushed, then
                        // ValueUtils.multiArray builds the nested arrays starting at dimension 0.
                        case 20:
                            int size = code.readByte();  //Array size
                            Value[] values = new Value[size];
                            int j = size - 1;    //Size index
                            while (j >= 0)
                            {
                                values[j--] = stack.pop();
                            }
                            stack.push(ValueUtils.multiArray(values, 0)); //Create multi array
                            break;
                        // Constructor arguments are popped in the same order as in case 13 and
                        // handed to the library's newClass with the 8-bit class id; the library
                        // must exist.
                        case 21:
                            fl = code.readShort();  //Library id
                            fd = code.readByte(); //Class id
                            i = code.readByte(); //Arguments
                            args = new Value[i];
                            j = i;
                            //Add Arguments
                            while (--j >= 0)
                            {
                                args[j] = stack.pop();
                            }
                            String name = binary.aload(fl).asString();
                            library = Libraries.getLibrary(name);
                            if (library == null)
                            {
                                throw new OneRuntimeException("Library '" + name + "' not found.");
                            }
                            stack.push(library.newClass(fd, args));
                            break;
                        // Both opcodes jump to an absolute code position given as a 32-bit
                        // operand.
                        case 22:
                        case 115:
                            code.position(code.readInt());
                            break;
                        // The 32-bit target is read before the condition is popped, so the reader
                        // moves past the operand either way; without a jump, execution continues
                        // right after it.
                        case 24:
                            lbl = code.readInt();
                            if (!stack.pop().asBoolean())
                            { //Jump if value is false
                                code.position(lbl);
                            }
                            break;
                        case 25:
                            lbl = code.readInt();
                            if (stack.pop().asBoolean())
                            { //Jump if value is true
                                code.position(lbl);
                            }
                            break;
                        // Three value types can be iterated; the iterator replaces the collection
                        // on the stack and is what cases 27 and 28 expect to pop.
                        case 26:
                            v = stack.pop();
                            if (v.getType() == 8)
                            { //If Array
                                stack.push(new ArrayIterator((ArrayValue) v));
                            } else if (v.getType() == 12)
                            { //If List
                                stack.push(new ListIterator((ListValue) v));
                            } else if (v.getType() == 14)
                            { //If Map
                                stack.push(new MapIterator((MapValue) v));
                            } else
                            {
                                throw new OneRuntimeException("Cannot iterate non iterable type: " + ValueUtils.typeof(v));
                            }
                            break;
                        // The iterator is popped and not pushed back, so it has to be pushed again
                        // before each later hasNext or next.
                        case 27:
                            IterableValue it = (IterableValue) stack.pop();
                            stack.push(it.hasNext());
                            break;
                        // Pushes the next element in place of the iterator; both branches push the
                        // element as it is.
                        case 28:
                            it = (IterableValue) stack.pop();
                            v1 = it.next();
                            if (v1.isPrimitive())
                            { //If simple value
                                stack.push(v1);
                            } else
                            {
                                stack.push(v1);
                            }
                            break;
                        // With more than one value they are popped into args so they print in push
                        // order; with none nothing is printed.
                        case 29:
                            c = code.readByte(); //Arguments
                            if (c == 1)
                            { //If only one argument
                                console.print(ValueUtils.toString(stack.pop()));
                            } else if (c == 0)
                            {
                                //Do nothing if no arguments
                            } else
                            {
                                args = new Value[c];
                                j = c;
                                //Add Arguments
                                while (--j >= 0)
                                {
                                    args[j] = stack.pop();
                                }
                                //Print arguments
                                for (Value a : args)
                                {
                                    console.print(ValueUtils.toString(a));
                                }
                            }
                            break;
                        // Pops like case 29 but prints each value with its own println call; with
                        // no values a string holding a newline is passed to println.
                        case 30:
                            c = code.readByte(); //Arguments
                            if (c == 1)
                            { //If only one argument
                                console.println(ValueUtils.toString(stack.pop()));
                            } else if (c == 0)
                            {
                                console.println("\n");
                            } else
                            {
                                args = new Value[c];
                                j = c;
                                //Add Arguments
                                while (--j >= 0)
                                {
                                    args[j] = stack.pop();
                                }

                                //Print arguments
                                for (Value a : args)
                                {
                                    console.println(ValueUtils.toString(a));
                                }
                            }
                            break;
                        // Returns the top value to the caller's invoke; anything left below it is
                        // dropped together with this call's stack.
                        case 31:
                            return stack.pop();
                        // Pops size values into push order; with none, nothing is created or
                        // pushed. With two or more, the first pushed value is taken as the thread
                        // name and the second as the function; with one, it is the function.
                        case 32:
                            size = code.readByte(); //Size
                            values = new Value[size]; //Set values
                            j = size - 1;
                            while (j >= 0)
                            {
                                values[j--] = stack.pop(); //Add values
                            }
                            if (size < 1)
                            {
                                break;
                            } //If not enough values
                            name = null;

                            //If has more elements
                            if (size > 1)
                            {
                                name = values[0].asString(); //Name
                                v = values[1];
                            } else
                            {
                                v = values[0];
                            }
                            switch (v.getType())
                            {
                                case 10:
                                    FunctionValue funcValue = (FunctionValue) v;
                                    // The thread is registered but not started; it runs with no
                                    // arguments, receives this call's context, and with a null
                                    // name gets the generated thread-N name.
                                    VMThread thread = newThread(name, funcValue.getFunction(), new Value[0], context);
                                    stack.push(new ThreadValue(thread));
                                    break;
                                default:
                                    throw new OneRuntimeException("Cannot run in new thread non function type: " + ValueUtils.typeof(v));
                            }
                            break;
                        // Java evaluates the two pop calls left to right, so each operator
                        // receives the top value first and the value beneath it second: with 7
                        // then 2 pushed, case 34 calls Arithmetic.sub(2, 7). The compound
                        // assignment cases pass their operands in the same order.
                        case 33:
                            stack.push(Arithmetic.add(stack.pop(), stack.pop()));
                            break;
                        case 34:
                            stack.push(Arithmetic.sub(stack.pop(), stack.pop()));
                            break;
                        case 35:
                            stack.push(Arithmetic.mult(stack.pop(), stack.pop()));
                            break;
                        case 36:
                            stack.push(Arithmetic.div(stack.pop(), stack.pop()));
                            break;
                        case 37:
                            stack.push(Arithmetic.mod(stack.pop(), stack.pop()));
                            break;
                        case 38:
                            stack.push(Arithmetic.pow(stack.pop(), stack.pop()));
                            break;
                        // Comparisons take their operands in the same top-first order as the
                        // arithmetic cases above.
                        case 53:
                            stack.push(Conditional.gt(stack.pop(), stack.pop()));
                            break;
                        case 51:
                            stack.push(Conditional.lt(stack.pop(), stack.pop()));
                            break;
                        case 54:
                            stack.push(Conditional.gteq(stack.pop(), stack.pop()));
                            break;
                        case 52:
                            stack.push(Conditional.lteq(stack.pop(), stack.pop()));
                            break;
                        case 49:
                            stack.push(Conditional.equals(stack.pop(), stack.pop()));
                            break;
                        case 50:
                            stack.push(Conditional.noteq(stack.pop(), stack.pop()));
                            break;
                        case 63:
                            stack.push(Value.ZTRUE);
                            break;
                        case 64:
                            stack.push(Value.ZFALSE);
                            break;
                        // Both opcodes share one handler: an integer 5 becomes -5, a long or float
                        // is negated in its own type, and a boolean is flipped, whichever of the
                        // two opcodes runs.
                        case 55:
                        case 57:
                            v = stack.pop();           //Value

                            Value result = null;

                            //If v is primitive
                            if (v.isPrimitive())
                            {
                                switch (v.getType())
                                {
                                    case 0:
                                        result = new IntegerValue(-v.asInt());
                                        break;
                                    case 3:
                                        result = v.asBoolean() ? Value.ZFALSE : Value.ZTRUE;
                                        break;
                                    case 11:
                                        result = new LongValue(-v.asLong());
                                        break;
                                    case 1:
                                        result = new FloatValue(-v.asFloat());
                                        break;
                                    default:
                                        throw new OneRuntimeException("Cannot apply operation '!' or '-' to type: " + ValueUtils.typeof(v));
                                }

                                //Push result
                                stack.push(result);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply operation '!' or '-' to non primitive type: " + ValueUtils.typeof(v));
                            }
                            break;
                        // Shift operators also receive the top value as their first argument.
                        case 44:
                            stack.push(Bitwise.lshift(stack.pop(), stack.pop()));
                            break;
                        case 45:
                            stack.push(Bitwise.rshift(stack.pop(), stack.pop()));
                            break;
                        case 46:
                            stack.push(Bitwise.urshift(stack.pop(), stack.pop()));
                            break;
                        // The case value is popped while peek leaves the switch value on the stack
                        // for the next comparison; on a match execution jumps to the 32-bit label,
                        // otherwise it continues after the operand.
                        case 65:
                            v1 = stack.pop(); //Case Value expression
                            v2 = stack.peek(); //Expression value
                            lbl = code.readInt(); //Label
                            if (v1.equals(v2))
                            { //If is the same value
                                code.position(lbl);
                            }
                            break;
                        // Key on top, target beneath; only Elementable values can be read this
                        // way.
                        case 66:
                            v = stack.pop();     //Key
                            v1 = stack.pop();   //Object
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                v2 = elementable.getElement(v);
                            } else
                            {
                                throw new OneRuntimeException("Cannot get element at non elementable type: " + ValueUtils.typeof(v1));
                            }
                            stack.push(v2);
                            break;
                        case 69:
                            stack.push(ValueUtils.typeof(stack.pop()));
                            break;
                        // Checks run in order: the name length on a Sizable value gives its size
                        // even when the value is also Accessible; otherwise an Accessible value is
                        // read by name, and an Elementable one uses the name value as its key.
                        case 67:
                            v = stack.pop();
                            v2 = binary.aload(code.readShort());
                            if (v2.asString().equals("length") && v instanceof Sizable)
                            {
                                stack.push(((Sizable) v).getSize());
                            } else if (v instanceof Accessible)
                            {
                                object = (Accessible) v;
                                stack.push(object.get(v2.asString()));
                            } else if (v instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v;
                                stack.push(elementable.getElement(v2));
                            } else
                            {
                                throw new OneRuntimeException("Cannot get element or field at non elementable or non object type: " + ValueUtils.typeof(v));
                            }
                            break;
                        //Prefix increment/decrement push the new value, postfix ones push the old value
                        case 82:
                            // Cases 82 to 97 come in four groups with four targets each: local
                            // slot, module field, object field by name, element by key. Cases 82
                            // to 85 and 90 to 93 use Arithmetic.add and the rest Arithmetic.sub,
                            // always with ONE_NUMBER as the first argument.
                            i = code.readShort();
                            v = Arithmetic.add(Value.ONE_NUMBER, vLocals[i]);
                            vLocals[i] = v;
                            stack.push(v);
                            break;
                        case 83:
                            ns = code.readByte();
                            md = code.readByte();
                            fl = code.readByte();
                            v = binary.getNamespace(ns).getModule(md).getField(fl);
                            v1 = Arithmetic.add(Value.ONE_NUMBER, v);
                            binary.getNamespace(ns).getModule(md).setField(fl, v1);
                            stack.push(v1);
                            break;
                        case 84:
                            // Object fields delegate to the Accessible increment method, which
                            // returns a pair of values; this case pushes entry [1], while case 92
                            // pushes entry [0].
                            v = stack.pop();
                            if (v instanceof Accessible)
                            {
                                object = (Accessible) v;
                                String access = binary.aload(code.readShort()).asString();
                                stack.push(object.increment(access)[1]);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply increment operation to non object type field: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 85:
                            // Index on top, target beneath; the element is read, changed by one
                            // and written back, and the new value is pushed.
                            v = stack.pop();     //Index
                            v1 = stack.pop();   //Target
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                v2 = Arithmetic.add(Value.ONE_NUMBER, elementable.getElement(v));
                                elementable.setElement(v, v2);
                                stack.push(v2);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply increment operation to non object type field: " + ValueUtils.typeof(v1));
                            }
                            break;
                        case 86:
                            i = code.readShort();
                            v = Arithmetic.sub(Value.ONE_NUMBER, vLocals[i]);
                            vLocals[i] = v;
                            stack.push(v);
                            break;
                        case 87:
                            ns = code.readByte();
                            md = code.readByte();
                            fl = code.readByte();
                            v = binary.getNamespace(ns).getModule(md).getField(fl);
                            v1 = Arithmetic.sub(Value.ONE_NUMBER, v);
                            binary.getNamespace(ns).getModule(md).setField(fl, v1);
                            stack.push(v1);
                            break;
                        case 88:
                            v = stack.pop();
                            if (v instanceof Accessible)
                            {
                                object = (Accessible) v;
                                String access = binary.aload(code.readShort()).asString();
                                stack.push(object.decrement(access)[1]);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply decrement operation to non object type field: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 89:
                            v = stack.pop();     //Index
                            v1 = stack.pop();   //Target
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                v2 = Arithmetic.sub(Value.ONE_NUMBER, elementable.getElement(v));
                                elementable.setElement(v, v2);
                                stack.push(v2);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply decrement operation to non object type field: " + ValueUtils.typeof(v1));
                            }
                            break;
                        case 90:
                            // The old value is saved before the local is replaced, so it is what
                            // gets pushed: for a local holding 3, the local takes
                            // Arithmetic.add(ONE_NUMBER, 3) and 3 is pushed.
                            i = code.readShort();
                            v = vLocals[i];
                            vLocals[i] = Arithmetic.add(Value.ONE_NUMBER, vLocals[i]);
                            stack.push(v);
                            break;
                        case 91:
                            ns = code.readByte();
                            md = code.readByte();
                            fl = code.readByte();
                            // The field is read once; the changed value is written back while the
                            // value read is pushed.
                            v = binary.getNamespace(ns).getModule(md).getField(fl);
                            v1 = Arithmetic.add(Value.ONE_NUMBER, v);
                            binary.getNamespace(ns).getModule(md).setField(fl, v1);
                            stack.push(v);
                            break;
                        case 92:
                            v = stack.pop();
                            if (v instanceof Accessible)
                            {
                                object = (Accessible) v;
                                String access = binary.aload(code.readShort()).asString();
                                stack.push(object.increment(access)[0]);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply increment operation to non object type field: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 93:
                            // Same layout as case 85, but the element value read before the update
                            // is what gets pushed.
                            v = stack.pop();     //Index
                            v1 = stack.pop();   //Target
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                v2 = elementable.getElement(v);
                                elementable.setElement(v, Arithmetic.add(Value.ONE_NUMBER, v2));
                                stack.push(v2);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply increment operation to non object type field: " + ValueUtils.typeof(v1));
                            }
                            break;
                        case 94:
                            i = code.readShort();
                            v = vLocals[i];
                            vLocals[i] = Arithmetic.sub(Value.ONE_NUMBER, vLocals[i]);
                            stack.push(v);
                            break;
                        case 95:
                            ns = code.readByte();
                            md = code.readByte();
                            fl = code.readByte();
                            v = binary.getNamespace(ns).getModule(md).getField(fl);
                            v1 = Arithmetic.sub(Value.ONE_NUMBER, v);
                            binary.getNamespace(ns).getModule(md).setField(fl, v1);
                            stack.push(v);
                            break;
                        case 96:
                            v = stack.pop();
                            if (v instanceof Accessible)
                            {
                                object = (Accessible) v;
                                String access = binary.aload(code.readShort()).asString();
                                stack.push(object.decrement(access)[0]);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply decrement operation to non object type field: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 97:
                            v = stack.pop();     //Index
                            v1 = stack.pop();   //Target
                            if (v1 instanceof Elementable)
                            {
                                Elementable elementable = (Elementable) v1;
                                v2 = elementable.getElement(v);
                                elementable.setElement(v, Arithmetic.sub(Value.ONE_NUMBER, v2));
                                stack.push(v2);
                            } else
                            {
                                throw new OneRuntimeException("Cannot apply decrement operation to non object type field: " + ValueUtils.typeof(v1));
                            }
                            break;
                        case 98:
                            // The object is popped before the arguments, so it must be pushed
                            // last, above them; unlike cases 13, 16, 17 and 112, the result is
                            // pushed even when it is VOID_VALUE.
                            v = stack.pop(); //Object
                            String method = binary.aload(code.readShort()).asString();
                            c = code.readByte(); //Arguments
                            args = new Value[c];
                            j = c;
                            //Add Arguments
                            while (--j >= 0)
                            {
                                args[j] = stack.pop();
                            }
                            if (v instanceof ObjectValue)
                            {
                                stack.push(((ObjectValue) v).invoke(method, args));
                            } else
                            {
                                throw new OneRuntimeException("Cannot call function in non object type: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 99:
                            // Pushes the object's reference for the method named by a 16-bit aload
                            // index; the index is read only for an ObjectValue.
                            v = stack.pop(); //Object
                            if (v instanceof ObjectValue)
                            {
                                method = binary.aload(code.readShort()).asString();
                                stack.push(((ObjectValue) v).reference(method));
                            } else
                            {
                                throw new OneRuntimeException("Cannot get function link non object type: " + ValueUtils.typeof(v));
                            }
                            break;
                        case 107:
                            // Builds an instance of a class defined in this binary's namespace,
                            // with arguments popped as in case 13.
                            ns = code.readByte(); //Namespace Id
                            fd = code.readByte(); //Class Id
                            i = code.readByte(); //Arguments
                            args = new Value[i];
                            j = i;
                            //Add Arguments
                            while (--j >= 0)
                            {
                                args[j] = stack.pop();
                            }
                            ClassInfo classInfo = binary.getNamespace(ns).getClassInfo(fd);
                            stack.push(classInfo.createInstance(args));
                            break;
                        case 74:
                            stack.push(binary.iload(code.readShort()));
                            break;
                        case 110:
                            // Pops a file name, loads that binary on this thread and pushes the
                            // object returned by load.
                            name = stack.pop().asString();
                            stack.push(load(name));
                            break;
                        case 78:
                            stack.push(new MapValue(new HashMap<>()));
                            break;
                        case 79:
                            // Pops size values into push order and wraps them in a new ArrayValue.
                            size = code.readByte(); //Array size
                            values = new Value[size];
                            j = size - 1;
                            while (j >= 0)
                            {
                                values[j--] = stack.pop();
                            }
                            stack.push(new ArrayValue(values));
                            break;
                        case 80:
                            // The byte gives the entry count, doubled to a value count. With 2
                            // entries pushed as k1, v1, k2, v2, the loop fills values[3]=v2,
                            // values[2]=k2, values[1]=v1, values[0]=k1, and the pairs (k1,v1) and
                            // (k2,v2) go into the map; a repeated key keeps the later value.
                            size = code.readByte() * 2; //Entries*2
                            HashMap<Value, Value> hashMap = new HashMap<>();
                            values = new Value[size];
                            j = size;
                            while (--j >= 0)
                            {
                                values[j--] = stack.pop();
                                values[j] = stack.pop();
                            }
                            //Add key/value pairs to the map
                            for (int a = 0; a < size;)
                            {
                                v1 = values[a++];
                                v2 = values[a++];
                                hashMap.put(v1, v2);
                            }
                            stack.push(new MapValue(hashMap));
                            break;
                        case 81:
                            // Discards the top value, such as a result nobody uses.
                            stack.pop();
                            break;
                        //Context field increment/decrement
                        case 101:
                            // These cases need a non-null context, as provided by the
                            // context-taking invoke overload; the 8-bit operand is a field index
                            // and the pair entries are chosen as in cases 84 and 92.
                            object = context;
                            i = code.readByte();
                            stack.push(object.increment(i)[1]);
                            break;
                        case 102:
                            object = context;
                            i = code.readByte();
                            stack.push(object.decrement(i)[1]);
                            break;
                        case 103:
                            object = context;
                            i = code.readByte();
                            stack.push(object.increment(i)[0]);
                            break;
                        case 104:
                            object = context;
                            i = code.readByte();
                            stack.push(object.decrement(i)[0]);
                            break;
                        case 105:
                            // Same sub-codes as case 9, applied to a context field chosen by an
                            // 8-bit index.
                            t = code.readByte();
                            i = code.readByte();
                            v = stack.pop();
                            switch (t)
                            {
                                case 68:
                                    context.set(i, v);
                                    break;
                                case 33:
                                    context.set(i, Arithmetic.add(v, context.get(i)));
                                    break;
                                case 34:
                                    context.set(i, Arithmetic.sub(v, context.get(i)));
                                    break;
                                case 36:
                                    context.set(i, Arithmetic.div(v, context.get(i)));
                                    break;
                                case 35:
                                    context.set(i, Arithmetic.mult(v, context.get(i)));
                                    break;
                                case 38:
                                    context.set(i, Arithmetic.pow(v, context.get(i)));
                                    break;
                                case 43:
                                    context.set(i, Arithmetic.bxor(v, context.get(i)));
                                    break;
                            }
                            break;
                        case 106:
                            stack.push(context.get(code.readByte()));
                            break;
                        case 108:
                            stack.push(context);
                            break;
                        case 111:
                            stack.push(context.reference(code.readByte()));
                            break;
                        case 112:
                            // The method id from the code is increased by one before
                            // ObjectValue.invoke; a VOID_VALUE result is not pushed.
                            fd = code.readByte(); //Method id
                            i = code.readByte(); //Arguments
                            args = new Value[i];
                            j = i;
                            //Add Arguments
                            while (--j >= 0)
                            {
                                args[j] = stack.pop();
                            }
                            fc = context.invoke(fd + 1, args);

                            //If return value
                            if (!fc.equals(Value.VOID_VALUE))
                            {
                                stack.push(fc); //Push return value
                            }
                            break;
                        case 113:
                            // The list is on top with the values beneath it; they are appended in
                            // push order and the list itself is not pushed back.
                            i = code.readByte(); //Agruments
                            ListValue list = (ListValue) stack.pop(); //List value
                            values = new Value[i]; //Add values
                            j = i;
                            //Add arguments
                            while (--j >= 0)
                            {
                                values[j] = stack.pop();
                            }
                            //Add array elements to list
                            for (Value element : values)
                            {
                                list.addElement(element);
                            }
                            break;
                        case 114:
                            // Pairs are popped and ordered exactly as in case 80, then added to
                            // the popped map, which is not pushed back.
                            size = code.readByte() * 2; //Arguments*2
                            MapValue map = (MapValue) stack.pop(); //Map value
                            values = new Value[size]; //Add values
                            j = size;
                            while (--j >= 0)
                            {
                                values[j--] = stack.pop();
                                values[j] = stack.pop();
                            }
                            //Add key/value pairs to the map
                            for (int a = 0; a < size;)
                            {
                                v1 = values[a++];
                                v2 = values[a++];
                                map.putElement(v1, v2);
                            }
                            break;
                        case 116:
                            throw new BaseException(new ExceptionValue("CallinputError", "You do not call a input"));
                        case 118:
                            // Records where the handler code starts; a BaseException thrown later
                            // in this call pops this position and jumps there.
                            i = code.readInt();
                            tries.push(i); //Try block jump
                            break;
                        case 119:
                            // Reuses op for a sub-code; dispatch of the outer switch is already
                            // settled. 123 matches by type name, 100 by binary class, 122 by
                            // library class, and any other sub-code jumps unconditionally. A
                            // failed check continues with the next instruction, so several checks
                            // can follow one another.
                            op = code.readByte();
                            //Catch Block
                            if (op == 123)
                            {
                                String estr = binary.aload(code.readShort()).asString();
                                i = code.readInt(); //Catch block jump

                                // exception holds the value stored by the most recent catch at the
                                // bottom of this loop, and stays set after the handler has run.
                                if (exception.isType(estr))
                                { //If is the same exception
                                    code.position(i); //Execute Catch block
                                }
                            } else if (op == 100)    //Special object catch
                            {
                                int classNamespace = code.readByte();
                                int classId = code.readByte();
                                i = code.readInt();
                                // Only a SpecialObjectValue can match a class from the binary;
                                // other exception values skip this check.
                                if (exception instanceof SpecialObjectValue)
                                {
                                    SpecialObjectValue specobject = (SpecialObjectValue) exception;
                                    classInfo = binary.getClassInfo(classNamespace, classId);
                                    if (specobject.isType(classInfo))
                                    {
                                        code.position(i); //Execute Catch block
                                    }
                                }
                            } else if (op == 122) //Library Object Catch
                            {
                                String libraryName = binary.aload(code.readShort()).asString();
                                int id = code.readByte();
                                i = code.readInt();
                                library = Libraries.getLibrary(libraryName);
                                // The library class is initialised to obtain its name, and the
                                // exception is matched by that name as in the 123 form.
                                ClassContainer ctr = library.initClass(id);
                                if (exception.isType(ctr.getName()))
                                {
                                    code.position(i);
                                }
                            } else
                            {
                                i = code.readInt();
                                code.position(i); //Finally Block
                            }
                            break;
                        case 120:
                            // Pushes the exception caught most recently in this call.
                            stack.push(exception);
                            break;
                        case 121:
                            // The popped value must be an ObjectValue; it reaches the
                            // BaseException handler at the bottom of this loop like any other
                            // throw.
                            throw new BaseException((ObjectValue) stack.pop());
                        case 117:
                            // Prints the prompt values as case 30 does, then waits on
                            // console.input and pushes the line read as a StringValue.
                            i = code.readByte(); //Arguments
                            if (i == 1)
                            { //If only one argument
                                console.println(ValueUtils.toString(stack.pop()));
                            } else if (i == 0)
                            {
                                console.println("\n");
                            } else
                            {
                                args = new Value[i];
                                j = i;
                                //Add Arguments
                                while (--j >= 0)
                                {
                                    args[j] = stack.pop();
                                }

                                //Print arguments
                                for (Value a : args)
                                {
                                    console.println(ValueUtils.toString(a));
                                }
                            }
                            stack.push(new StringValue(console.input()));
                            break;
                        case 126:
                            // Cases 125 to 127 and the negative cases push a fixed type object
                            // from Types, with no operands.
                            stack.push(Types.String);
                            break;
                        case 125:
                            stack.push(Types.Integer);
                            break;
                        case 127:
                            stack.push(Types.Float);
                            break;
                        // The opcode is read as a signed byte, so these opcodes (bytes 0xFE to
                        // 0xF5) are matched as negative numbers.
                        case -3:
                            stack.push(Types.Boolean);
                            break;
                        case -2:
                            stack.push(Types.Long);
                            break;
                        case -5:
                            stack.push(Types.Array);
                            break;
                        case -4:
                            stack.push(Types.Object);
                            break;
                        case -6:
                            stack.push(Types.List);
                            break;
                        case -7:
                            stack.push(Types.Function);
                            break;
                        case -8:
                            stack.push(Types.Map);
                            break;
                        case -10:
                            stack.push(Types.Type);
                            break;
                        case -11:
                            stack.push(Types.Thread);
                            break;
                        // Both opcodes end the call without a result, so the caller pushes
                        // nothing.
                        case 0:
                        case 109:
                            return Value.VOID_VALUE;
                        default:
                            // An unknown opcode stops this call and, through the shared bRun,
                            // every frame on this thread.
                            console.println("SystemError, opcode " + op + " not implemented");
                            bRun = false;
                    }
                } catch (BaseException e)
                {
                    // The thrown value becomes the exception that cases 119 and 120 use. A
                    // position from tries resumes this same call at the handler; -1 is taken as no
                    // handler, which clears bRun and prints the message.
                    exception = e.getValue();
                    int pos = tries.pop();
                    if (pos != -1)
                    {
                        code.position(pos);
                    } else
                    {
                        bRun = false;
                        String str;
                        // ExceptionValue is shown by toString; other objects by asString, falling
                        // back to toString when asString raises a OneRuntimeException.
                        if (exception instanceof ExceptionValue)
                        {
                            str = exception.toString();
                        } else
                        {
                            try
                            {
                                str = exception.asString();
                            } catch (OneRuntimeException ex)
                            {
                                str = exception.toString();
                            }
                        }
                        console.println(str + "\n\tin:");
                    }
                } catch (OneRuntimeException e)
                {
                    // Runtime errors other than BaseException never reach try blocks; they always
                    // stop the thread.
                    bRun = false;
                    console.println(e.getMessage() + "\n\tin:");
                }
            }
            // Reached when bRun is false, since the returns above leave the loop directly. Each
            // frame prints its name as it unwinds: if main calls f and f fails, f prints the
            // message and f, returns VOID_VALUE to main, whose loop then sees bRun false and
            // prints main, giving a call trace under the in: line.
            console.println("\t" + function.getName());
            return Value.VOID_VALUE;
        }

        /**
         * Reads the file into a buffer sized by available() with a single read, registers it
         * through addBinary, then runs its initialization in a nested invoke on this thread before
         * returning binary.toObject(). Any exception, including the runtime's own, is rewrapped as
         * a OneRuntimeException carrying the original's toString text.
         */
        public Value load(String filename) throws OneRuntimeException
        {
            try
            {
                byte[] code;
                try (FileInputStream file = new FileInputStream(filename))
                {
                    code = new byte[file.available()];
                    file.read(code);
                }
                BinaryInfo binary = addBinary(filename, code);
                invoke(binary.getInitialization(), new Value[0]);
                return binary.toObject();
            } catch (Exception ex)
            {
                throw new OneRuntimeException(ex.toString());
            }
        }
    }

    // :::::::Thread Class:::::::
    public class ThreadValue extends ObjectValue
    {

        VMThread thread; //Thread

        /**
         * Wraps a VMThread as an object named after the thread and registers five functions that
         * act on it: stop, start, getName, getID and join.
         */
        public ThreadValue(VMThread thread)
        {
            super(thread.name);
            this.thread = thread;

            addFunction("stop", new StopThread());
            addFunction("start", new StartThread());
            addFunction("getName", new GetName());
            addFunction("getID", new GetID());
            addFunction("join", new Join());

        }

        @Override
        public String asString() throws OneRuntimeException
        {
            // A thread with id 2 named worker is shown as Thread[id=2, name=worker].
            return "Thread[id=" + thread.id + ", name=" + thread.name + "]";
        }

        @Override
        public int getType()
        {
            return 15;
        }

        private class StopThread implements Function
        {

            @Override
            public Value execute(Value[] arguments) throws OneRuntimeException
            {
                // Stops through stopThread, so the thread also leaves the runtime's registry.
                thread.stopThread();
                return Value.VOID_VALUE;
            }
        }

        private class StartThread implements Function
        {

            @Override
            public Value execute(Value[] arguments) throws OneRuntimeException
            {
                // Goes through restart, so this succeeds only for a thread that has not been
                // started before.
                thread.restart();
                return Value.VOID_VALUE;
            }
        }

        private class GetName implements Function
        {

            @Override
            public Value execute(Value[] arguments) throws OneRuntimeException
            {
                return new StringValue(thread.name);
            }
        }

        private class GetID implements Function
        {

            @Override
            public Value execute(Value[] arguments) throws OneRuntimeException
            {
                return new IntegerValue(thread.id);
            }
        }

        private class Join implements Function
        {

            @Override
            public Value execute(Value[] arguments) throws OneRuntimeException
            {
                try
                {
                    // With no arguments it waits until the thread ends; one argument is a timeout
                    // in milliseconds; two or more add a nanosecond part from the second and
                    // ignore the rest. An interruption ends the wait, and the function still
                    // returns VOID_VALUE.
                    switch (arguments.length)
                    {
                        case 0:
                            thread.join();
                            break;
                        case 1:
                            thread.join(arguments[0].asLong());
                            break;
                        default:
                            thread.join(arguments[0].asLong(), arguments[1].asInt());
                            break;
                    }
                } catch (InterruptedException ex)
                {
                }
                return Value.VOID_VALUE;
            }
        }
    }
    // :::::::End Thread Class:::::::
}
