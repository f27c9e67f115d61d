package com.calnevo.core.values;

/**
 * An exception the runtime throws: an object named by its type, printed with its message.
 */
public class ExceptionValue extends ObjectValue {

    private final String message;

    public ExceptionValue(String type, String message) {
        super(type);
        this.message = message;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + message;
    }
}
