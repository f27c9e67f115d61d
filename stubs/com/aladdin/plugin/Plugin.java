/*
 * Stand-in for the Plugin of the outside com.aladdin plug-in framework: only the members the
 * runtime calls.
 */
package com.aladdin.plugin;

/**
 * A loaded plug-in: its main class.
 */
public class Plugin {

    private final Class main;

    Plugin(Class main) {
        this.main = main;
    }

    public Class getMain() {
        return main;
    }
}
