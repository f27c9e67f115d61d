/*
 * An int value reporting type 0, which widens exactly to long and double for mixed arithmetic.
 */
package com.calnevo.core.values;

public class IntegerValue extends Value {

    private final int value;

    public IntegerValue(int value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }

    @Override
    public int asInt() {
        return value;
    }

    @Override
    public long asLong() {
        return value;
    }

    @Override
    public double asFloat() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another IntegerValue, so 1 and 1L are different MapValue keys. Numeric
        // equality across types is done in Conditional.
        return other instanceof IntegerValue && ((IntegerValue) other).value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }
}
