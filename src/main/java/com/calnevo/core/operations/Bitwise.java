/*
 * Shift operators on integer values. integral throws for floats or non-numbers, and its result is
 * not used. The left operand alone then picks int or long arithmetic.
 */
package com.calnevo.core.operations;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.Value;

/**
 * Shifts, right operand first: lshift(b, a) is a << b. The result has the left operand's type.
 */
public class Bitwise {

    public static Value lshift(Value b, Value a) throws OneRuntimeException {
        Arithmetic.integral(b, a, "<<");
        if (a.getType() == Arithmetic.LONG) return new LongValue(a.asLong() << b.asLong());
        // An int shift uses only the low five bits of the distance, as Java does: 1 << 33 gives 2.
        // An int shifted by a long amount stays an int.
        return new IntegerValue(a.asInt() << b.asLong());
    }

    public static Value rshift(Value b, Value a) throws OneRuntimeException {
        Arithmetic.integral(b, a, ">>");
        if (a.getType() == Arithmetic.LONG) return new LongValue(a.asLong() >> b.asLong());
        return new IntegerValue(a.asInt() >> b.asLong());
    }

    public static Value urshift(Value b, Value a) throws OneRuntimeException {
        Arithmetic.integral(b, a, ">>>");
        if (a.getType() == Arithmetic.LONG) return new LongValue(a.asLong() >>> b.asLong());
        return new IntegerValue(a.asInt() >>> b.asLong());
    }
}
