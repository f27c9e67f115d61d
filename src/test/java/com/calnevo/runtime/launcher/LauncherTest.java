/*
 * Runs small Asm binaries through MainApp. The tests cover the launcher's messages for the
 * version, missing files and library paths, library calls into a plug-in jar built from
 * TestLibrary, and a host that sets the binary, entry, console and libraries on the controller.
 */
package com.calnevo.runtime.launcher;

import com.calnevo.bridge.RuntimeLauncherController;
import com.calnevo.core.common.IConsole;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;
import com.calnevo.runtime.Asm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The command line, library plug-ins and the bridge, through MainApp.
 */
class LauncherTest {

    /**
     * Serves both as no fields and as no command-line arguments.
     */
    private static final String[] NONE = new String[0];

    /**
     * JUnit makes a fresh directory for each test; plugin() writes the jar here, and the directory
     * is passed as -libpath.
     */
    @TempDir
    File libs;

    @Test
    void startsWithTheVersionOrTheBinary() throws Exception {
        // No arguments and -version both print only the version line.
        assertEquals("Calnevo Runtime v 0.0.1\n", Asm.launch());
        assertEquals("Calnevo Runtime v 0.0.1\n", Asm.launch("-version"));
        assertEquals("Cannot find binary file 'nothere.bin'.\n", Asm.launch("nothere.bin"));
        Asm asm = new Asm();
        asm.module("application", "Program", NONE, asm.fn("main", 2).str("Hello, ").op(5).s(1).op(33).op(5).s(2).op(33).out().op(0));
        String file = asm.file().getPath();
        // With just the binary, Program.main still runs and its two missing arguments print as
        // null. When the entry is given, the launcher takes -libpath and its directory, and only
        // Ada and ! reach the program.
        assertEquals("Hello, nullnull\n", Asm.launch(file));
        assertEquals("Hello, Ada!\n", Asm.launch(file, "application::Program", "-libpath", libs.getPath(), "Ada", "!"));
        String none = new File(libs, "none").getPath();
        // The message is the only output, so the program prints nothing.
        assertEquals("Cannot find library path '" + none + "'.\n", Asm.launch(file, "application::Program", "-libpath", none));
    }

    /** Writes the plug-in: a jar whose manifest names TestLibrary as its main class. */
    private void plugin() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, TestLibrary.class.getName());
        // The class file is copied from the test classpath under its package path.
        String entry = TestLibrary.class.getName().replace('.', '/') + ".class";
        // Closing the jar through try-with-resources writes its central directory, so the file is
        // complete before a test reads it.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(libs, "test.adm")), manifest);
             InputStream in = TestLibrary.class.getClassLoader().getResourceAsStream(entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
        }
    }

    @Test
    void pluginLibrariesFromTheLibpath() throws Exception {
        // The jar must exist before the launcher reads -libpath.
        plugin();
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 0)
                        .op(6).name("testlib").op(0).out().i(7).op(8).name("testlib").op(0).op(17, 1).out()
                        .i(10).i(3).op(16).name("testlib").op(0, 2).out()
                        .op(118).to("h").str("bad").op(21).name("testlib").op(0, 1).op(121)
                        .label("h").op(119, 122).name("testlib").op(0).to("c").op(119, 0).to("e")
                        .label("c").op(120).out()
                        .label("e").op(2, 0, 0, 1).op(16).name("testlib").op(1, 1).op(0),
                asm.fn("greet", 1).op(5).s(1).out().op(0));
        // The expected lines, in order: the constant 42; the library's method squaring 7 into 49;
        // execute 0 turning 10 and 3 into 7, since args arrive in push order; a TestError built
        // with bad that is thrown, caught and printed; and the callback from execute 1, where
        // greet prints from callback. capture's wait lets that last line appear.
        assertEquals("42\n49\n7\nTestError: bad\nfrom callback\n", asm.run("app::Main", "-libpath", libs.getPath()));
    }

    @Test
    void aMissingLibraryIsReported() throws Exception {
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 0).i(1).op(16).name("nolib").op(0, 1).op(0));
        // A library absent from the libpath fails at the call, with the message and the trace of
        // the calling function.
        assertEquals("Library 'nolib' not found.\n\tin:\n\tapp::Main.main\n", asm.run("app::Main"));
    }

    @Test
    void aHostDrivesTheRuntimeThroughTheBridge() throws Exception {
        plugin();
        Asm asm = new Asm();
        asm.module("app", "Main", NONE, asm.fn("main", 2)
                .str("Name?").op(117, 1).op(9, 68).s(2).str("Hi ").op(5).s(2).op(33).op(5).s(1).op(33).out()
                .op(6).name("testlib").op(0).out().op(0));
        List<String> lines = new ArrayList<>();
        IConsole console = new IConsole() {
            public void print(String text) {
                lines.add(text);
            }

            public void println(String text) {
                lines.add(text);
            }

            public String input() {
                return "Ada";
            }

            public String inputln() {
                return "Ada";
            }
        };
        MainApp app = new MainApp(NONE);
        // The controller is reached through the app and cast to RuntimeLauncherController for the
        // host calls below.
        RuntimeLauncherController controller = (RuntimeLauncherController) app.getController();
        // The binary is handed over as bytes, so no file is needed, and binary, entry, console and
        // libraries are all set before runBinary.
        controller.setBinary(asm.bytes());
        controller.setEntry("app::Main");
        controller.setConsole(console);
        controller.loadLibraries(libs.getPath());
        // The array supplies main's arguments in place of the command line; capture only waits for
        // the program's threads, since the printed text goes to the console.
        Asm.capture(() -> controller.runBinary(new Value[]{new StringValue("!")}));
        // print and println both add to lines, so the list holds each printed text without telling
        // the two apart, and both input methods answer Ada.
        assertEquals(List.of("Name?", "Hi Ada!", "42"), lines);

        Asm other = new Asm();
        other.module("app", "Main", NONE, other.fn("main", 1).str("processed ").op(5).s(1).op(33).out().op(0));
        // Built with command-line arguments, process() runs the binary and prints to System.out.
        MainApp process = new MainApp(new String[]{other.file().getPath(), "app::Main", "x"});
        assertEquals("processed x\n", Asm.capture(process::process));
    }
}
