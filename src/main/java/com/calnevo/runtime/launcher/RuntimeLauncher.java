/*
 * Turns command-line words into a loaded bytecode binary, optional plugin libraries and a running
 * program. The constructor registers the keywords, then start reads the binary path, an optional
 * entry name and an optional library directory, and process loads the binary, loads the libraries
 * and runs. The bcode, entry, console and mainClasses fields are shared between this path and the
 * controller, which lets a host set them and call loadLibraries and runBinary directly.
 */
package com.calnevo.runtime.launcher;

import com.aladdin.launcher.Launcher;
import com.aladdin.launcher.argument.Argument;
import com.aladdin.launcher.argument.ArgumentType;
import com.aladdin.launcher.common.LauncherException;
import com.aladdin.plugin.LoaderException;
import com.aladdin.plugin.Plugin;
import com.aladdin.plugin.PluginLoader;
import com.calnevo.bridge.RuntimeLauncherController;
import com.calnevo.core.common.IConsole;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.libraries.Libraries;
import com.calnevo.core.libraries.Library;
import com.calnevo.core.libraries.LibraryLoader;
import com.calnevo.core.utils.SystemConsole;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;
import com.calnevo.runtime.runtime.OneRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RuntimeLauncher extends Launcher {
	private final Argument LIBPATH = new Argument(ArgumentType.KEYWORD);
	private final Argument MAIN = new Argument(ArgumentType.KEYWORD);
	private final Argument VERSION = new Argument(ArgumentType.KEYWORD);
	private final List<Class> mainClasses = new ArrayList<>();
	private byte[] bcode;
	/**
	 * Kept when the command line has no second word after the binary path.
	 */
	private String entry = "application::Program";
	private String libPath;
	private String binPath;
	
	private IConsole console = SystemConsole.getConsole();
	PluginLoader plugins = PluginLoader.getPluginLoader();

	
	public RuntimeLauncher(String[] args) {
		HashMap<String, Argument> keywords = new HashMap<>();
		keywords.put("-libpath", LIBPATH);
		keywords.put("-main", MAIN);
		keywords.put("-version", VERSION);
		init(args, keywords);
	}
	
	@Override
	public void start() throws LauncherException {
		if (match(VERSION)) {
			System.out.println("Calnevo Runtime v 0.0.1");
			return;
		}
		binPath = consume(ArgumentType.WORD).getText();
		// Any word right after the binary path becomes the entry, so "app.bin a b" runs entry "a"
		// with the single argument "b".
		if (look(ArgumentType.WORD)) entry = consume(ArgumentType.WORD).getText();
		if (match(LIBPATH)) libPath = consume(ArgumentType.WORD).getText();
		process();
	}
	
	private void process() throws LauncherException {
		// Libraries are loaded only after the binary, so a missing binary file stops the launch
		// before any plugin is loaded.
		loadBinary(binPath);
		if (libPath != null) loadLibraries(libPath);		
		// arguments() reads whatever words remain after the optional library path.
		runBinary(arguments());
	}
	
	private void loadBinary(String binPath) throws LauncherException {
		try (FileInputStream fis = new FileInputStream(binPath)) {				
				// The array is sized by available() and filled by one read call.
				bcode = new byte[fis.available()];
				fis.read(bcode);
		} catch (FileNotFoundException ex) {
			throw new LauncherException("Cannot find binary file '" + binPath + "'.");
		} catch (IOException ex) {
			throw new LauncherException("Error when loading binary file '" + binPath + "'.");
		}
	}
	
	private void loadLibraries(String libPath) throws LauncherException {
		// Cleared so that a second call, such as one made through the controller, replaces the
		// previous plugin set instead of adding to it.
		mainClasses.clear();
		File[] list = new File(libPath).listFiles();	
		// listFiles returns null when the path is not a readable directory.
		if (list == null) throw new LauncherException("Cannot find library path '" + libPath + "'.");
		for (File element : list) {
			if (element.getAbsolutePath().endsWith(".adm")) {
				try {
					Plugin plugin = plugins.loadPlugin(element);
					// Plugins that load as null are skipped; a load failure aborts the whole scan
					// with the loader's message.
					if (plugin != null) mainClasses.add(plugin.getMain());

				} catch (LoaderException ex) {
					throw new LauncherException(ex.getMessage());
				}
			}
		}
	}

	public void runBinary(Value[] args) throws LauncherException {
		// Without a loaded or host-set binary there is nothing to run, so it returns silently.
		if (bcode == null) return;
		
		LibraryLoader loader = LibraryLoader.getInstance();
		// Standard libraries are registered before plugin libraries, and Libraries.init runs only
		// after both are registered.
		loader.loadStandartLibraries();
		for (Class mainClass : mainClasses) {
			try {
				Library library = (Library) mainClass.newInstance();
				loader.addLibrary(library);
			} catch (InstantiationException | IllegalAccessException ex) {
				throw new LauncherException(ex.getMessage());
			}
		}
		Libraries.init();
		
		// The program runs on its own thread, so runBinary returns at once and runtime errors are
		// printed with a SystemError prefix instead of reaching the caller.
		new Thread(() -> {
			try {
				new OneRuntime(bcode, entry, console).startApp(args);
			} catch (OneRuntimeException ex) {
				System.out.println("SystemError: " + ex.getMessage());
			}
		}).start();
		
	}
	
	private Value[] arguments() throws LauncherException {
		ArrayList<Value> list = new ArrayList<>();
		while (look(ArgumentType.WORD)) {
			list.add(new StringValue(consume(ArgumentType.WORD).getText()));
		}
		Value[] args = new Value[list.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = list.get(i);
		}
		return args;
	}
	
	/**
	 * Lets a host set the binary, entry and console and drive loading and running without the
	 * command line. LauncherException does not propagate out of these methods; its
	 * message is printed instead.
	 */
	private final RuntimeLauncherController controller = new RuntimeLauncherController() {

		@Override
		public byte[] getBinary() {
			return bcode;
		}

		@Override
		public void setBinary(byte[] b) {
			bcode = b;
		}

		@Override
		public String getEntry() {
			return entry;
		}

		@Override
		public void setEntry(String e) {
			entry = e;
		}

		@Override
		public void loadLibraries(String libpath) {
			try {
				RuntimeLauncher.this.loadLibraries(libpath);
			} catch (LauncherException ex) {
				System.out.println(ex.getMessage());
			}
		}

		@Override
		public void runBinary(Value[] args) {
			try {
				RuntimeLauncher.this.runBinary(args);
			} catch (LauncherException ex) {
				System.out.println(ex.getMessage());
			}
		}

		@Override
		public void setConsole(Object c) {
			// A console that is not an IConsole makes this cast throw ClassCastException.
			RuntimeLauncher.this.console = (IConsole) c;
		}
		
	};
	
	public RuntimeLauncherController getController() {
		return controller;
	}
	
	
}
