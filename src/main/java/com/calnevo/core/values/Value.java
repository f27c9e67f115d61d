/*
 * Gives every program value a type code and default conversions. asString prints the name of the
 * value's type, and asInt, asLong, asFloat and asBoolean throw a OneRuntimeException naming both
 * types unless a subclass overrides them. VOID_VALUE, ZTRUE, ZFALSE and ONE_NUMBER are shared
 * single instances, and since BooleanValue is private, ZTRUE and ZFALSE are the only booleans made
 * here.
 */
package com.calnevo.core.values;

import com.calnevo.core.exceptions.OneRuntimeException;

/**
 * A value of a program. getType gives its type code, the one ValueUtils.typeof turns into a type
 * value. A conversion that a type does not take throws.
 */
public abstract class Value {

    /**
     * What a function without a result returns.
     */
    public static final Value VOID_VALUE = new Value() {
        @Override
        public int getType() {
            // Code 4 has no case in ValueUtils.typeof, so void counts as an Object there: asInt on
            // it reports Cannot convert Object to Integer.
            return 4;
        }

        @Override
        public String asString() {
            return "void";
        }
    };
    public static final Value ZTRUE = new BooleanValue(true);
    public static final Value ZFALSE = new BooleanValue(false);
    public static final Value ONE_NUMBER = new IntegerValue(1);

    public abstract int getType();

    public boolean isPrimitive() {
        return false;
    }

    public String asString() throws OneRuntimeException {
        // Falls back to the type name; for example, a value whose code is 10 and that has no
        // asString of its own prints Function.
        return ValueUtils.typeof(this).toString();
    }

    public int asInt() throws OneRuntimeException {
        throw cannotConvert(Types.Integer);
    }

    public long asLong() throws OneRuntimeException {
        throw cannotConvert(Types.Long);
    }

    public double asFloat() throws OneRuntimeException {
        throw cannotConvert(Types.Float);
    }

    public boolean asBoolean() throws OneRuntimeException {
        throw cannotConvert(Types.Boolean);
    }

    private OneRuntimeException cannotConvert(Types type) {
        // For example, asInt on a StringValue gives Cannot convert String to Integer.
        return new OneRuntimeException("Cannot convert " + ValueUtils.typeof(this) + " to " + type);
    }

    private static final class BooleanValue extends Value {
        private final boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        @Override
        public int getType() {
            // Code 3 is what typeof maps to Boolean.
            return 3;
        }

        @Override
        public boolean isPrimitive() {
            return true;
        }

        @Override
        public boolean asBoolean() {
            // Only asBoolean and asString are overridden, so asInt on ZTRUE still throws Cannot
            // convert Boolean to Integer.
            return value;
        }

        @Override
        public String asString() {
            return String.valueOf(value);
        }
    }
}
