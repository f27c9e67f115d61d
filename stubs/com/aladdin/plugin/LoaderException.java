/*
 * Stand-in for the LoaderException of the outside com.aladdin plug-in framework.
 */
package com.aladdin.plugin;

public class LoaderException extends Exception {

    public LoaderException(String message) {
        super(message);
    }
}
