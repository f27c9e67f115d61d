/*
 * Builds a program binary in memory so tests can write instructions by number, then runs it
 * through MainApp. Each Fn collects its code bytes and labels, and the Asm interns ints, floats,
 * longs and strings into pools as the Fns are written. bytes() first interns the remaining names,
 * then writes the pools, the init function and each namespace with its modules and classes. file()
 * stores the binary in a temporary file, and run() passes it to the launcher, while capture()
 * collects System.out until every thread the program started has ended.
 */
package com.calnevo.runtime;

import com.calnevo.runtime.launcher.MainApp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes binaries in BinaryLoader's format, and runs the program as the command line does.
 */
public class Asm {
    /**
     * index() adds a value only the first time it is seen, so a value's index is the order of its
     * first use, and both the Fn writing the constant and bytes() rely on that same index.
     */
    private final List<Object> ints = new ArrayList<>(), floats = new ArrayList<>(), longs = new ArrayList<>(), strings = new ArrayList<>();
    /**
     * Insertion order, so namespaces and their units are written in the order they were declared.
     */
    private final Map<String, List<Unit>> namespaces = new LinkedHashMap<>();
    /**
     * The default init has no locals and its code is the single byte 0; init() replaces it.
     */
    private Fn init = fn("<init>", 0).op(0);

    /**
     * One module or class of a namespace, told apart by isClass, with its field names and
     * functions in the order declared.
     */
    private record Unit(boolean isClass, String name, String[] fields, Fn[] functions) {
    }

    /** A function: its code, with labels for jump targets. */
    public class Fn {
        final String name;
        final int locals;
        final ByteArrayOutputStream code = new ByteArrayOutputStream();
        /**
         * labels maps a label to its code offset; jumps maps the offset of each four-byte
         * placeholder to the label it waits for.
         */
        final Map<String, Integer> labels = new HashMap<>();
        final Map<Integer, String> jumps = new HashMap<>();

        Fn(String name, int locals) {
            this.name = name;
            this.locals = locals;
        }

        /**
         * ByteArrayOutputStream.write keeps only the low eight bits, so op(0xFD) writes 253 and
         * op(-1) writes 255.
         */
        public Fn op(int... bytes) {
            for (int b : bytes) code.write(b);
            return this;
        }

        /**
         * Writes a big-endian short: s(300) writes 1 then 44.
         */
        public Fn s(int value) {
            return op(value >> 8, value);
        }

        /** The index of a string constant, as a short. */
        public Fn name(String text) {
            return s(index(strings, text));
        }

        public Fn str(String text) {
            return op(77).name(text);
        }

        /**
         * i, l and f each write an opcode byte and then the value's two-byte pool index. f(2)
         * stores the Double 2.0 because the parameter is a double, which matches the Double cast
         * in bytes().
         */
        public Fn i(int value) {
            return op(74).s(index(ints, value));
        }

        public Fn l(long value) {
            return op(76).s(index(longs, value));
        }

        public Fn f(double value) {
            return op(75).s(index(floats, value));
        }

        /** println of the value on top. */
        public Fn out() {
            return op(30, 1);
        }

        /**
         * A label may be set after a to() that names it, because targets are resolved only in
         * bytes(). Labels belong to one Fn, so two functions can use the same label name.
         */
        public Fn label(String label) {
            labels.put(label, code.size());
            return this;
        }

        /** A four-byte jump target, filled in by bytes(). */
        public Fn to(String label) {
            jumps.put(code.size(), label);
            return op(0, 0, 0, 0);
        }

        /**
         * Patches a copy rather than code, so bytes() can be called more than once, and writes
         * each target high byte first. A label that was never set makes labels.get return null,
         * and the unboxing then throws a NullPointerException.
         */
        byte[] bytes() {
            byte[] bytes = code.toByteArray();
            jumps.forEach((at, label) -> {
                int target = labels.get(label);
                for (int k = 0; k < 4; k++) bytes[at + k] = (byte) (target >> (24 - 8 * k));
            });
            return bytes;
        }
    }

    /**
     * Matches values with equals, and indexOf then finds the first match.
     */
    private static int index(List<Object> pool, Object value) {
        if (!pool.contains(value)) pool.add(value);
        return pool.indexOf(value);
    }

    /**
     * A new Fn belongs to nothing until it is passed to init, module or type.
     */
    public Fn fn(String name, int locals) {
        return new Fn(name, locals);
    }

    public Asm init(Fn function) {
        init = function;
        return this;
    }

    public Asm module(String namespace, String name, String[] fields, Fn... functions) {
        // computeIfAbsent creates the namespace's list on first use, and later units are appended
        // to it.
        namespaces.computeIfAbsent(namespace, k -> new ArrayList<>()).add(new Unit(false, name, fields, functions));
        return this;
    }

    public Asm type(String namespace, String name, String[] fields, Fn... functions) {
        namespaces.computeIfAbsent(namespace, k -> new ArrayList<>()).add(new Unit(true, name, fields, functions));
        return this;
    }

    public byte[] bytes() throws IOException {
        // Every header name must be in the string pool before its size is written below, so all of
        // them are interned first. The init Fn's name is never written and so is not interned.
        for (String namespace : namespaces.keySet()) index(strings, namespace);
        for (List<Unit> units : namespaces.values()) for (Unit unit : units) {
            index(strings, unit.name);
            for (String field : unit.fields) index(strings, field);
            for (Fn function : unit.functions) index(strings, function.name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each pool is a short count followed by its entries; a string is a short length followed
        // by two bytes per char from writeChars.
        out.writeShort(ints.size());
        for (Object value : ints) out.writeInt((Integer) value);
        out.writeShort(floats.size());
        for (Object value : floats) out.writeDouble((Double) value);
        out.writeShort(longs.size());
        for (Object value : longs) out.writeLong((Long) value);
        out.writeShort(strings.size());
        for (Object value : strings) {
            out.writeShort(((String) value).length());
            out.writeChars((String) value);
        }
        function(out, init);
        // writeByte keeps only the low eight bits, so these counts range from 0 to 255.
        out.writeByte(namespaces.size());
        for (String namespace : namespaces.keySet()) out.writeShort(strings.indexOf(namespace));
        for (List<Unit> units : namespaces.values()) {
            // For each namespace: an F marker, then the module count and names, then the class
            // count and names. The bodies follow below in the same modules-then-classes order.
            out.writeByte('F');
            for (boolean isClass : new boolean[]{false, true}) {
                List<Unit> part = units.stream().filter(unit -> unit.isClass == isClass).toList();
                out.writeByte(part.size());
                for (Unit unit : part) out.writeShort(strings.indexOf(unit.name));
            }
            for (boolean isClass : new boolean[]{false, true}) for (Unit unit : units) if (unit.isClass == isClass) {
                out.writeByte('I');
                out.writeByte(unit.fields.length);
                for (String field : unit.fields) out.writeShort(strings.indexOf(field));
                out.writeByte(unit.functions.length);
                for (Fn function : unit.functions) out.writeShort(strings.indexOf(function.name));
                for (Fn function : unit.functions) function(out, function);
            }
        }
        return bytes.toByteArray();
    }

    private static void function(DataOutputStream out, Fn function) throws IOException {
        // A function is written as a G marker, its local count as a short, its code length as an
        // int, and then its patched code.
        byte[] code = function.bytes();
        out.writeByte('G');
        out.writeShort(function.locals);
        out.writeInt(code.length);
        out.write(code);
    }

    public File file() throws IOException {
        // deleteOnExit removes the file when the JVM exits, not when the test ends.
        File file = File.createTempFile("program", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes());
        return file;
    }

    /** Runs the binary with the entry and arguments through the launcher; gives what it printed. */
    public String run(String entry, String... args) throws Exception {
        // The command line is the binary path, then the entry, then the arguments, which may
        // include launcher options such as -libpath.
        String[] line = new String[args.length + 2];
        line[0] = file().getPath();
        line[1] = entry;
        System.arraycopy(args, 0, line, 2, args.length);
        return launch(line);
    }

    /** MainApp.main with these arguments; gives what it printed. */
    public static String launch(String... args) throws Exception {
        return capture(() -> MainApp.main(args));
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions.
     */
    public interface Action {
        void run() throws Exception;
    }

    /**
     * Runs the action with System.out captured, in a thread group of its own, and waits until
     * every thread that it starts, and they start in turn, has ended.
     */
    public static String capture(Action action) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // The one-element array lets the lambda hand its exception back to the waiting thread.
        Exception[] error = new Exception[1];
        try {
            ThreadGroup group = new ThreadGroup("program");
            // Threads started from this one, and from their own children, join its group by
            // default, which is how activeCount sees the program's threads.
            new Thread(group, () -> {
                try {
                    action.run();
                } catch (Exception ex) {
                    error[0] = ex;
                }
            }).start();
            // Polls every 5 ms for up to 10 seconds, so a program that never ends fails with an
            // AssertionError.
            long deadline = System.currentTimeMillis() + 10000;
            while (group.activeCount() > 0) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("the program did not end");
                Thread.sleep(5);
            }
        } finally {
            // System.out is restored even after a timeout or an interruption, so later tests print
            // normally.
            System.setOut(old);
        }
        // The action's exception is rethrown only after System.out is back in place.
        if (error[0] != null) throw error[0];
        // Dropping carriage returns lets expected text written with \n match on every platform.
        return out.toString().replace("\r", "");
    }
}
