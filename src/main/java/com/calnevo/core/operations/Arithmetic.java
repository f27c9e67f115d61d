/*
 * Binary arithmetic on program values. Each public operation asks numeric or integral for the
 * result type, then computes in int, long or double and wraps the result, and add also joins text
 * when either side has type 2. Errors come out as OneRuntimeException naming the operator and both
 * types. Conditional and Bitwise reuse type, isNumber, numeric and integral.
 */
package com.calnevo.core.operations;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;
import com.calnevo.core.values.ValueUtils;

/**
 * Operations take the right operand first, then the left: sub(b, a) is a - b. Integers with
 * integers stay integers, a long makes a long and a float makes a float.
 */
public class Arithmetic {

    /**
     * These codes equal the getType of IntegerValue, FloatValue and LongValue, so a value's type
     * can be tested against them directly.
     */
    static final int INTEGER = 0;
    static final int FLOAT = 1;
    static final int LONG = 11;

    public static Value add(Value b, Value a) throws OneRuntimeException {
        // Type 2 on either side turns the whole sum into text. The check comes before numeric, so
        // here a non-number beside it does not throw.
        if (type(a) == 2 || type(b) == 2) return new StringValue(ValueUtils.toString(a) + ValueUtils.toString(b));
        switch (numeric(b, a, "+")) {
            // Int addition wraps on overflow as Java does: 2147483647 + 1 gives -2147483648.
            case INTEGER: return new IntegerValue(a.asInt() + b.asInt());
            case LONG: return new LongValue(a.asLong() + b.asLong());
            default: return new FloatValue(a.asFloat() + b.asFloat());
        }
    }

    public static Value sub(Value b, Value a) throws OneRuntimeException {
        switch (numeric(b, a, "-")) {
            case INTEGER: return new IntegerValue(a.asInt() - b.asInt());
            case LONG: return new LongValue(a.asLong() - b.asLong());
            default: return new FloatValue(a.asFloat() - b.asFloat());
        }
    }

    public static Value mult(Value b, Value a) throws OneRuntimeException {
        switch (numeric(b, a, "*")) {
            case INTEGER: return new IntegerValue(a.asInt() * b.asInt());
            case LONG: return new LongValue(a.asLong() * b.asLong());
            default: return new FloatValue(a.asFloat() * b.asFloat());
        }
    }

    public static Value div(Value b, Value a) throws OneRuntimeException {
        switch (numeric(b, a, "/")) {
            // The int case divides as longs and narrows back: 7 / 2 gives 3, and -7 / 2 gives -3.
            case INTEGER: return new IntegerValue((int) (a.asInt() / divisor(b)));
            case LONG: return new LongValue(a.asLong() / divisor(b));
            // Float division has no zero check, so 1.0 / 0 gives Infinity as Java doubles do.
            default: return new FloatValue(a.asFloat() / b.asFloat());
        }
    }

    public static Value mod(Value b, Value a) throws OneRuntimeException {
        switch (numeric(b, a, "%")) {
            // The remainder keeps the sign of the left operand: -7 % 2 gives -1.
            case INTEGER: return new IntegerValue((int) (a.asInt() % divisor(b)));
            case LONG: return new LongValue(a.asLong() % divisor(b));
            default: return new FloatValue(a.asFloat() % b.asFloat());
        }
    }

    public static Value pow(Value b, Value a) throws OneRuntimeException {
        switch (numeric(b, a, "**")) {
            // Math.pow works in doubles and the result is truncated: 2 ** 10 gives 1024, and 2 **
            // -1 gives 0.
            case INTEGER: return new IntegerValue((int) Math.pow(a.asInt(), b.asInt()));
            case LONG: return new LongValue((long) Math.pow(a.asLong(), b.asLong()));
            default: return new FloatValue(Math.pow(a.asFloat(), b.asFloat()));
        }
    }

    public static Value bxor(Value b, Value a) throws OneRuntimeException {
        // integral rejects floats, so only int and long results can reach this switch.
        switch (integral(b, a, "^")) {
            case INTEGER: return new IntegerValue(a.asInt() ^ b.asInt());
            default: return new LongValue(a.asLong() ^ b.asLong());
        }
    }

    private static long divisor(Value b) throws OneRuntimeException {
        if (b.asLong() == 0) throw new OneRuntimeException("Division by zero");
        return b.asLong();
    }

    /**
     * A null value gets -1, which matches no type, so isNumber is false for it and numeric throws
     * instead of failing on null.
     */
    static int type(Value value) {
        return value == null ? -1 : value.getType();
    }

    static boolean isNumber(Value value) {
        int type = type(value);
        return type == INTEGER || type == FLOAT || type == LONG;
    }

    /**
     * The type of the result: FLOAT when either is a float, else LONG when either is a long, else
     * INTEGER. Anything but numbers throws.
     */
    static int numeric(Value b, Value a, String operation) throws OneRuntimeException {
        if (!isNumber(a) || !isNumber(b)) throw cannotApply(b, a, operation);
        // For example, an IntegerValue with a LongValue gives LONG, and a LongValue with a
        // FloatValue gives FLOAT.
        if (a.getType() == FLOAT || b.getType() == FLOAT) return FLOAT;
        return a.getType() == LONG || b.getType() == LONG ? LONG : INTEGER;
    }

    /**
     * As numeric, for integers and longs only.
     */
    static int integral(Value b, Value a, String operation) throws OneRuntimeException {
        int result = numeric(b, a, operation);
        if (result == FLOAT) throw cannotApply(b, a, operation);
        return result;
    }

    private static OneRuntimeException cannotApply(Value b, Value a, String operation) {
        return new OneRuntimeException("Cannot apply operation '" + operation + "' to types: " + ValueUtils.typeof(a) + " and " + ValueUtils.typeof(b));
    }
}
