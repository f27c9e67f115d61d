/*
 * Checked exception with an optional message; the no-argument form has none.
 */
package com.calnevo.core.exceptions;

public class OneError extends Exception {
    public OneError() {
    }

    public OneError(String message) {
        super(message);
    }
}
