package com.calnevo.core.exceptions;

/**
 * Checked error of the runtime and its values. No try block of a program catches it: the thread
 * that meets it prints the message and its trace, then stops.
 */
public class OneRuntimeException extends Exception {

    public OneRuntimeException(String message) {
        super(message);
    }
}
