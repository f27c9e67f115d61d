/*
 * Holds a Java string as a primitive value with type code 2, which ValueUtils.typeof maps to
 * String. Equality and hash follow the string's contents.
 */
package com.calnevo.core.values;

public class StringValue extends Value {

    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringValue && ((StringValue) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
