package com.calnevo.runtime.launcher;

import com.aladdin.launcher.common.LauncherException;
import com.calnevo.bridge.Bridge;
import com.calnevo.bridge.Controller;

/**
 * Bridge entry point that wraps a RuntimeLauncher. process() runs the same start as main, but
 * launcher errors do not leave it: their message is printed, as main prints it.
 */
public class MainApp implements Bridge {
	private RuntimeLauncher launcher;
	

	public static void main(String[] args) throws LauncherException {
		try {			
			new MainApp(args).start();
		} catch (LauncherException ex) {
			// Launcher failures are shown as a plain message on stdout, not as a stack trace.
			System.out.println(ex.getMessage());
		}
	}
	
	public MainApp(String[] args) {
		// Without arguments, just print the version
		if (args.length == 0) {
			// A new array is built because a zero-length args has no slot to write the flag into.
			args = new String[1];
			args[0] = "-version";
		}
		launcher = new RuntimeLauncher(args);
	}

	public void start() throws LauncherException {
		launcher.start();
	}
	
	@Override
	public Controller getController() {
		return launcher.getController();
	}

	@Override
	public void process() {
		try {
			launcher.start();
		} catch (LauncherException ex) {
			System.out.println(ex.getMessage());
		}
	}
	
}
