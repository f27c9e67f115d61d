/*
 * Checked exception that can carry a runtime object value, using that object's string form as its
 * message.
 */
package com.calnevo.core.exceptions;

import com.calnevo.core.values.ObjectValue;

public class BaseException extends Exception {

    ObjectValue value;

    public BaseException() {
        super();
    }

    /**
     * Declares OneRuntimeException because building the message calls asString on the value; the
     * no-argument constructor leaves value null.
     */
    public BaseException(ObjectValue value) throws OneRuntimeException {
        super(value.asString());
        this.value = value;
    }

    public ObjectValue getValue() {
        return value;
    }
}
