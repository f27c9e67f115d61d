/*
 * One double value with its conversions, equality and hash, which Arithmetic uses whenever a float
 * takes part.
 */
package com.calnevo.core.values;

/**
 * A floating point number, held as a double.
 */
public class FloatValue extends Value {

    private final double value;

    public FloatValue(double value) {
        this.value = value;
    }

    @Override
    public int getType() {
        return 1;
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
        // The cast truncates toward zero: 2.7 gives 2, and -2.7 gives -2.
        return (int) value;
    }

    @Override
    public long asLong() {
        return (long) value;
    }

    @Override
    public double asFloat() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, in step with hashCode. A
        // FloatValue never equals an IntegerValue, so 1.0 and 1 are separate map keys.
        return other instanceof FloatValue && Double.compare(((FloatValue) other).value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }
}
