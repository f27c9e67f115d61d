package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

public class ValueUtils {

    /**
     * The type value of a value. Java null, the empty object reference, is an Object.
     */
    public static Types typeof(Value value) {
        if (value == null) return Types.Object;
        switch (value.getType()) {
            case 0: return Types.Integer;
            case 1: return Types.Float;
            case 2: return Types.String;
            case 3: return Types.Boolean;
            case 8: return Types.Array;
            case 10: return Types.Function;
            case 11: return Types.Long;
            case 12: return Types.List;
            case 13: return Types.Type;
            case 14: return Types.Map;
            case 15: return Types.Thread;
            default: return Types.Object;
        }
    }

    /**
     * The printed form of a value, "null" for Java null.
     */
    public static String toString(Value value) throws OneRuntimeException {
        return value == null ? "null" : value.asString();
    }

    /**
     * Nested arrays, sizes[dimension] long, down to the last size, whose arrays hold nulls.
     */
    public static ArrayValue multiArray(Value[] sizes, int dimension) throws OneRuntimeException {
        Value[] values = new Value[sizes[dimension].asInt()];
        if (dimension + 1 < sizes.length) {
            for (int i = 0; i < values.length; i++) values[i] = multiArray(sizes, dimension + 1);
        }
        return new ArrayValue(values);
    }
}
