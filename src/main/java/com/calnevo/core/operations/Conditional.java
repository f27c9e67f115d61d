/*
 * Ordering operators go through compare, which uses numeric, so any non-number throws. Equality
 * goes through same, which compares numbers by value and everything else with equals. Every result
 * is one of the shared values ZTRUE and ZFALSE.
 */
package com.calnevo.core.operations;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.Value;

import java.util.Objects;

/**
 * Comparisons, right operand first: gt(b, a) is a > b. Numbers compare by value whatever their
 * types; equals compares other values as values.
 */
public class Conditional {

    public static Value gt(Value b, Value a) throws OneRuntimeException {
        return of(compare(b, a, ">") > 0);
    }

    public static Value lt(Value b, Value a) throws OneRuntimeException {
        return of(compare(b, a, "<") < 0);
    }

    public static Value gteq(Value b, Value a) throws OneRuntimeException {
        return of(compare(b, a, ">=") >= 0);
    }

    public static Value lteq(Value b, Value a) throws OneRuntimeException {
        return of(compare(b, a, "<=") <= 0);
    }

    public static Value equals(Value b, Value a) throws OneRuntimeException {
        return of(same(b, a));
    }

    public static Value noteq(Value b, Value a) throws OneRuntimeException {
        return of(!same(b, a));
    }

    private static boolean same(Value b, Value a) throws OneRuntimeException {
        // Numbers skip equals, so 1 == 1.0 and 3 == 3L hold even though those value classes never
        // equal each other.
        if (Arithmetic.isNumber(a) && Arithmetic.isNumber(b)) return compare(b, a, "==") == 0;
        return Objects.equals(a, b);
    }

    private static int compare(Value b, Value a, String operation) throws OneRuntimeException {
        // Double.compare counts NaN as equal to itself and puts -0.0 below 0.0.
        if (Arithmetic.numeric(b, a, operation) == Arithmetic.FLOAT) return Double.compare(a.asFloat(), b.asFloat());
        return Long.compare(a.asLong(), b.asLong());
    }

    private static Value of(boolean condition) {
        return condition ? Value.ZTRUE : Value.ZFALSE;
    }
}
