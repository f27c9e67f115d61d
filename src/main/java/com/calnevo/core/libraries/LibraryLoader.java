package com.calnevo.core.libraries;

import java.util.ArrayList;

/**
 * Gathers the libraries of a run: the runtime's own first, then those of the plug-ins.
 */
public class LibraryLoader {

    private static final LibraryLoader instance = new LibraryLoader();

    final ArrayList<Library> libraries = new ArrayList<>();

    public static LibraryLoader getInstance() {
        return instance;
    }

    /**
     * Starts the list afresh with the runtime's own libraries, of which there are none yet.
     */
    public void loadStandartLibraries() {
        libraries.clear();
    }

    public void addLibrary(Library library) {
        libraries.add(library);
    }
}
