/*
 * A long value reporting type 11, which makes Arithmetic give long results when it meets an int.
 */
package com.calnevo.core.values;

public class LongValue extends Value {

    private final long value;

    public LongValue(long value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return 11;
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
        // Narrowing keeps the low 32 bits: 4294967297 gives 1.
        return (int) value;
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
        // Equal only to another LongValue, so 5L and 5 are different map keys.
        return other instanceof LongValue && ((LongValue) other).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
