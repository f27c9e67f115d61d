/*
 * Stand-in for the LauncherException of the outside com.aladdin command-line framework.
 */
package com.aladdin.launcher.common;

public class LauncherException extends Exception {

    public LauncherException(String message) {
        super(message);
    }
}
