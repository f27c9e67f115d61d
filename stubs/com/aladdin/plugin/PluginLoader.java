/*
 * Stand-in for the PluginLoader of the outside com.aladdin plug-in framework, which no registry
 * serves: only the members the runtime calls.
 */
package com.aladdin.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * A plug-in is a jar whose manifest's Main-Class names its main class.
 */
public class PluginLoader {

    private static final PluginLoader loader = new PluginLoader();

    public static PluginLoader getPluginLoader() {
        return loader;
    }

    /**
     * Gives null for a jar whose manifest names no main class.
     */
    public Plugin loadPlugin(File file) throws LoaderException {
        String main;
        try (JarFile jar = new JarFile(file)) {
            Manifest manifest = jar.getManifest();
            main = manifest == null ? null : manifest.getMainAttributes().getValue("Main-Class");
        } catch (IOException ex) {
            throw new LoaderException("Cannot load plugin '" + file.getName() + "': " + ex.getMessage());
        }
        if (main == null) return null;
        try {
            URLClassLoader classLoader = new URLClassLoader(new URL[]{file.toURI().toURL()}, PluginLoader.class.getClassLoader());
            return new Plugin(classLoader.loadClass(main));
        } catch (IOException | ClassNotFoundException ex) {
            throw new LoaderException("Cannot load plugin '" + file.getName() + "': " + ex);
        }
    }
}
