/*
 * Starts a launcher with no arguments, points its controller at a binary read from the first
 * argument, and gives it a console that tags output with "[host] ". It then loads libraries named
 * by the second argument and runs the binary, then starts a second launcher on the third argument
 * and calls process().
 */
import com.calnevo.bridge.RuntimeLauncherController;
import com.calnevo.core.common.IConsole;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;
import com.calnevo.runtime.launcher.MainApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

/**
 * Example host that embeds the runtime through MainApp's bridge:
 * java -cp calnevo-runtime.jar:. Host program.bin libs other.bin
 * runs program.bin through the controller with this host's console, then other.bin by process().
 */
public class Host {

    public static void main(String[] args) throws Exception {
        // One Scanner serves both input methods, so a token read by input() leaves the rest of its
        // line for the next inputln().
        Scanner in = new Scanner(System.in);
        MainApp app = new MainApp(new String[0]);
        // getController gives a Controller, and the cast throws ClassCastException if this
        // launcher hands back any other kind.
        RuntimeLauncherController controller = (RuntimeLauncherController) app.getController();
        controller.setBinary(Files.readAllBytes(Path.of(args[0])));
        controller.setEntry("application::Program");
        controller.setConsole(new IConsole() {
            @Override
            public void print(String text) {
                System.out.print("[host] " + text);
            }

            @Override
            public void println(String text) {
                System.out.println("[host] " + text);
            }

            @Override
            public String input() {
                return in.next();
            }

            @Override
            public String inputln() {
                return in.nextLine();
            }
        });
        controller.loadLibraries(args[1]);
        controller.runBinary(new Value[]{new StringValue("host")});

        new MainApp(new String[]{args[2], "application::Program", "process"}).process();
    }
}
