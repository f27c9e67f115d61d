package com.calnevo.core.libraries;

import java.util.HashMap;

/**
 * The libraries of a run, by name.
 */
public class Libraries {

    private static HashMap<String, Library> libraries = new HashMap<>();

    /**
     * Makes the loader's libraries findable. Called after all of them are added.
     */
    public static void init() {
        HashMap<String, Library> map = new HashMap<>();
        for (Library library : LibraryLoader.getInstance().libraries) map.put(library.getName(), library);
        libraries = map;
    }

    /**
     * Gives null when no library has that name.
     */
    public static Library getLibrary(String name) {
        return libraries.get(name);
    }
}
