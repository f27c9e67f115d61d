/*
 * Builds one binary per test with Asm, runs its entry through the launcher and compares everything
 * printed, one line per printed value. The tests cover operand order and promotion, jumps and
 * switches, locals and module fields, collections, types, error traces, classes, function values,
 * exceptions, threads and loading a second binary.
 */
package com.calnevo.runtime.runtime;

import com.calnevo.runtime.Asm;
import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Each instruction family, run from a binary through the launcher.
 */
class InterpreterTest {

    private static final String[] NONE = new String[0];

    @Test
    void arithmeticTakesTheRightOperandFirstAndPromotes() throws Exception {
        Asm asm = new Asm();
        // The lines follow the pushes in order: 7 then 2 gives 5, so the value pushed first is the
        // left operand. 7 with Float 2 gives 3.5 but 7 with Integer 2 gives 3, 7 with a Long gives
        // a Long, and a then 1 joins into a1.
        asm.module("app", "Main", NONE, asm.fn("main", 0)
                .i(7).i(2).op(34).out().i(7).i(2).op(53).out().i(7).i(2).op(37).out()
                .i(7).l(2).op(35).op(69).out().i(7).f(2).op(36).out().i(7).i(2).op(36).out()
                .str("a").i(1).op(33).out().i(1).i(3).op(44).out().i(2).i(10).op(38).out()
                .i(5).op(55).out().op(63).op(57).out().op(0));
        assertEquals("5\ntrue\n1\nLong\n3.5\n3\na1\n8\n1024\n-5\nfalse\n", asm.run("app::Main"));
    }

    @Test
    void jumpsSwitchesCallsAndRecursion() throws Exception {
        Asm asm = new Asm();
        // Labels are local to each Fn, so main and fact resolve their own targets.
        asm.module("app", "Main", NONE, asm.fn("main", 2)
                        .i(1).op(9, 68).s(1).i(0).op(9, 68).s(2)
                        .label("loop").op(5).s(1).i(5).op(52).op(24).to("end")
                        .op(5).s(1).op(9, 33).s(2).op(82).s(1).op(81).op(22).to("loop")
                        .label("end").op(5).s(2).out()
                        .i(5).op(13, 0, 0, 1, 1).out().op(13, 0, 0, 2, 0)
                        .i(2).i(1).op(65).to("one").i(2).op(65).to("two").op(81).str("other").out().op(22).to("done")
                        .label("one").op(81).str("one").out().op(22).to("done")
                        .label("two").op(81).str("two").out()
                        .label("done").op(63).op(25).to("skip").str("not skipped").out()
                        .label("skip").op(109),
                asm.fn("fact", 1).op(5).s(1).i(1).op(52).op(24).to("rec").i(1).op(31)
                        .label("rec").op(5).s(1).op(5).s(1).i(1).op(34).op(13, 0, 0, 1, 1).op(35).op(31),
                asm.fn("hello", 0).str("hello").out().op(0));
        // 15 is 1 + 2 + 3 + 4 + 5 from the loop, and 120 is 5 × 4 × 3 × 2 × 1 from the recursion
        // in fact. two is the case chosen for 2, and not skipped never prints because its jump is
        // taken.
        assertEquals("15\n120\nhello\ntwo\n", asm.run("app::Main"));
    }

    @Test
    void localsAndModuleFieldsStoreAndStep() throws Exception {
        Asm asm = new Asm();
        // init runs before main and stores 10 in the field count.
        asm.init(asm.fn("<init>", 0).i(10).op(10, 68, 0, 0, 0).op(0));
        asm.module("app", "Main", new String[]{"count"}, asm.fn("main", 1)
                .op(83, 0, 0, 0).out().op(91, 0, 0, 0).out().op(87, 0, 0, 0).out().op(95, 0, 0, 0).out()
                .i(3).op(10, 34, 0, 0, 0).op(4, 0, 0, 0).out()
                .i(5).op(9, 68).s(1).op(90).s(1).out().op(82).s(1).out().op(94).s(1).out().op(86).s(1).out()
                .i(3).op(9, 35).s(1).op(5).s(1).out().i(2).op(9, 34).s(1).op(5).s(1).out().op(0));
        // Starting from 10, the four steps each print 11 and leave the field at 10, as a
        // pre-increment, post-increment, pre-decrement and post-decrement would. 10 less 3 then
        // gives 7. The local, set to 5, prints 5, 7, 7 and 5 the same way and ends at 5, after
        // which 5 × 3 = 15 and 15 − 2 = 13.
        assertEquals("11\n11\n11\n11\n7\n5\n7\n7\n5\n15\n13\n", asm.run("app::Main"));
    }

    @Test
    void arraysListsMapsAndIteration() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 5)
                .i(1).i(2).i(3).op(79, 3).op(9, 68).s(1).i(10).op(5).s(1).i(1).op(11, 33)
                .op(5).s(1).i(1).op(66).out().op(5).s(1).op(67).name("length").out()
                .i(0).op(9, 68).s(3).op(5).s(1).op(26).op(9, 68).s(2)
                .label("a").op(5).s(2).op(27).op(24).to("b").op(5).s(2).op(28).op(9, 33).s(3).op(22).to("a")
                .label("b").op(5).s(3).out()
                .op(5).s(1).i(0).op(85).out().op(5).s(1).i(0).op(97).out().op(5).s(1).out()
                .i(2).i(3).op(20, 2).i(1).op(66).op(67).name("length").out().i(4).op(18).op(67).name("length").out()
                .op(19).op(9, 68).s(4).str("a").str("b").op(5).s(4).op(113, 2).op(5).s(4).out()
                .str("").op(9, 68).s(3).op(5).s(4).op(26).op(9, 68).s(2)
                .label("c").op(5).s(2).op(27).op(24).to("d").op(5).s(2).op(28).op(9, 33).s(3).op(22).to("c")
                .label("d").op(5).s(3).out()
                .str("x").i(1).op(80, 1).op(9, 68).s(5).str("y").i(2).op(5).s(5).op(114, 1)
                .op(5).s(5).op(67).name("y").out().op(5).s(5).str("x").op(66).out()
                .i(0).op(9, 68).s(3).op(5).s(5).op(26).op(9, 68).s(2)
                .label("e").op(5).s(2).op(27).op(24).to("f").op(5).s(5).op(5).s(2).op(28).op(66).op(9, 33).s(3).op(22).to("e")
                .label("f").op(5).s(3).out().op(78).op(67).name("length").out().op(0));
        // Adding 10 to element 1 of [1, 2, 3] gives 12, a length of 3 and a sum of 16. Element 0
        // goes from 1 to 2 and back, printing 2 twice. A 2-by-3 array, as ValueUtils.multiArray
        // builds, has rows of length 3, and a new array of 4 has length 4. The list [a, b] joins
        // into ab. The map with x 1 and y 2 gives 2, 1 and a value sum of 3. The last collection
        // is empty.
        assertEquals("12\n3\n16\n2\n2\n[1, 12, 3]\n3\n4\n[a, b]\nab\n2\n1\n3\n0\n", asm.run("app::Main"));
    }

    @Test
    void typeofAndTypeConstants() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 0)
                .i(1).op(69).out().i(1).op(69).op(69).out().op(2, 0, 0, 0).op(69).out().op(0xFD).op(63).op(69).op(49).out()
                .op(125, 126, 127, 0xFE, 0xFD, 0xFC, 0xFB, 0xFA, 0xF9, 0xF8, 0xF6, 0xF5).op(29, 12).op(0));
        // typeof 1 is Integer, and typeof of that is Type, since every Types value has code 13.
        // The twelve names print with no newline, in an order unlike their declaration order in
        // Types.
        assertEquals("Integer\nType\nFunction\ntrue\nIntegerStringFloatLongBooleanObjectArrayListFunctionMapTypeThread",
                asm.run("app::Main"));
    }

    @Test
    void errorsPrintTheMessageAndTheTrace() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 0).op(13, 0, 0, 1, 0).str("not reached").out().op(0),
                asm.fn("call", 0).i(1).op(17, 0).op(0));
        asm.module("app", "Index", NONE, asm.fn("main", 0).i(1).op(79, 1).i(5).op(66).op(0));
        asm.module("app", "Field", NONE, asm.fn("main", 0).op(107, 0, 0, 0).op(67).name("z").op(0));
        asm.module("app", "Method", NONE, asm.fn("main", 0).i(1).op(98).name("x").op(0, 0));
        // Point exists so that the field error can name the object's class.
        asm.type("app", "Point", new String[]{"x"}, asm.fn("init", 0).op(0));
        // Each uncaught error prints its message, a tab-indented in:, and one line per active call
        // with the innermost first, so not reached never prints. The unknown package gets a
        // SystemError prefix and no trace.
        assertEquals("Cannot call non function value: Integer\n\tin:\n\tapp::Main.call\n\tapp::Main.main\n", asm.run("app::Main"));
        assertEquals("Index 5 out of bounds for length 1\n\tin:\n\tapp::Index.main\n", asm.run("app::Index"));
        assertEquals("Field 'z' not found in object Point\n\tin:\n\tapp::Field.main\n", asm.run("app::Field"));
        assertEquals("Cannot call function in non object type: Integer\n\tin:\n\tapp::Method.main\n", asm.run("app::Method"));
        assertEquals("SystemError: Package 'x' not found\n", asm.run("x::Main"));
    }

    @Test
    void classesReachFieldsAndMethodsThroughTheContext() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 1)
                .i(3).i(4).op(107, 0, 0, 2).op(9, 68).s(1)
                .op(5).s(1).op(98).name("sum").op(0).out().op(5).s(1).op(98).name("bump").op(0).out()
                .op(5).s(1).op(67).name("x").out().i(10).op(5).s(1).op(12, 68).name("y").i(2).op(5).s(1).op(12, 35).name("y")
                .op(5).s(1).op(84).name("x").out().op(5).s(1).op(96).name("x").out()
                .op(5).s(1).op(99).name("sum").op(17, 0).out().op(5).s(1).op(98).name("ref").op(0).op(17, 0).out()
                .op(5).s(1).op(98).name("self").op(0).op(69).out().op(0));
        asm.type("app", "Point", new String[]{"x", "y"},
                asm.fn("init", 2).op(5).s(1).op(105, 68, 0).op(5).s(2).op(105, 68, 1).op(0),
                asm.fn("sum", 0).op(106, 0).op(106, 1).op(33).op(31),
                asm.fn("bump", 0).op(101, 0).op(81).op(103, 1).op(81).op(112, 0, 0).op(31),
                asm.fn("ref", 0).op(111, 1).op(31),
                asm.fn("self", 0).op(108).op(31));
        // For Point(3, 4), sum gives 7, and bump raises x and y to 4 and 5 and gives 9. After y is
        // set to 10 and doubled, x steps to 5 and back, printing 5 twice. Both sum read as a value
        // and the function that ref returns then give 4 + 20 = 24. self returns the instance,
        // whose type is Object.
        assertEquals("7\n9\n4\n5\n5\n24\n24\nObject\n", asm.run("app::Main"));
    }

    @Test
    void functionValuesAreCalledWithArguments() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 1)
                        .op(2, 0, 0, 1).op(9, 68).s(1).i(5).op(5).s(1).op(17, 1).out()
                        .op(5).s(1).i(6).op(13, 0, 0, 2, 2).out().op(0),
                asm.fn("square", 1).op(5).s(1).op(5).s(1).op(35).op(31),
                asm.fn("apply", 2).op(5).s(2).op(5).s(1).op(17, 1).op(31));
        // square(5) is 25, and apply with square and 6 gives 36.
        assertEquals("25\n36\n", asm.run("app::Main"));
    }

    @Test
    void exceptionsAreCaughtByTypeNameOrClassAndFinallyRuns() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 0)
                        .op(118).to("h1").op(116)
                        .label("h1").op(119, 123).name("CallinputError").to("c1").op(119, 0).to("f1")
                        .label("c1").op(120).out()
                        .label("f1").str("finally").out()
                        .op(118).to("h2").op(107, 0, 0, 0).op(121)
                        .label("h2").op(119, 123).name("Other").to("wrong").op(119, 100, 0, 0).to("c2").op(119, 0).to("end")
                        .label("wrong").str("wrong").out().op(22).to("end")
                        .label("c2").op(120).out()
                        .label("end").op(13, 0, 0, 1, 0).op(0),
                asm.fn("fail", 0).op(116).op(0));
        asm.type("app", "Oops", NONE, asm.fn("init", 0).op(0));
        // The first handler catches CallinputError by type name, and finally prints after it. The
        // thrown Oops passes the Other handler and is caught by class, so wrong never prints.
        // Calling fail outside any try ends the program with the same error and its trace.
        assertEquals("CallinputError: You do not call a input\nfinally\nOops\n"
                + "CallinputError: You do not call a input\n\tin:\n\tapp::Main.fail\n\tapp::Main.main\n", asm.run("app::Main"));
    }

    @Test
    void threadsStartJoinNameAndStop() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 1)
                        .str("worker").op(2, 0, 0, 1).op(32, 2).op(9, 68).s(1)
                        .op(5).s(1).op(98).name("start").op(0, 81).op(5).s(1).op(98).name("join").op(0, 81)
                        .op(5).s(1).op(98).name("getName").op(0).out().op(5).s(1).op(98).name("getID").op(0).out().op(5).s(1).out()
                        .op(2, 0, 0, 2).op(32, 1).op(9, 68).s(1).op(5).s(1).op(98).name("start").op(0, 81)
                        .i(50).op(5).s(1).op(98).name("join").op(1, 81).op(5).s(1).op(98).name("stop").op(0, 81)
                        .i(1000).i(0).op(5).s(1).op(98).name("join").op(2, 81)
                        .op(5).s(1).op(98).name("getName").op(0).out().str("stopped").out().op(0),
                asm.fn("work", 0).str("working").out().op(0),
                asm.fn("spin", 0).label("l").op(22).to("l"));
        // The worker prints working and reports its name, id 2 and printed form. The spin thread
        // never ends on its own, so it is joined with 50, stopped, joined with 1000 and 0, and
        // reports the default name thread-3. The replace removes the trace line that stopping spin
        // may print.
        assertEquals("working\nworker\n2\nThread[id=2, name=worker]\nthread-3\nstopped\n",
                asm.run("app::Main").replace("\tapp::Main.spin\n", ""));
    }

    @Test
    void loadsAnotherBinaryAndReachesItsModulesAndClasses() throws Exception {
        Asm lib = new Asm();
        lib.init(lib.fn("<init>", 0).str("lib init").out().op(0));
        lib.module("lib", "Util", NONE, lib.fn("twice", 1).op(5).s(1).i(2).op(35).op(31));
        lib.type("lib", "Box", new String[]{"v"}, lib.fn("init", 1).op(5).s(1).op(105, 68, 0).op(0), lib.fn("get", 0).op(106, 0).op(31));
        File file = lib.file();
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 1)
                .str(file.getPath()).op(110).op(9, 68).s(1)
                .i(21).str("lib::Util").op(5).s(1).op(98).name("getModule").op(1).op(98).name("twice").op(1).out()
                .i(9).str("lib::Box").op(5).s(1).op(98).name("getClass").op(1).op(98).name("createInstance").op(1).op(98).name("get").op(0).out()
                .str("lib").op(5).s(1).op(98).name("getPackage").op(1).op(67).name("Util").op(69).out().op(0));
        // Loading the file runs its init first, printing lib init. twice(21) is 42, a Box made
        // with 9 returns 9 from get, and the package's Util entry has type Object.
        assertEquals("lib init\n42\n9\nObject\n", asm.run("app::Main"));
    }
}
