/*
 * Checks Arithmetic, Bitwise and Conditional directly. Each operation takes the right operand as
 * its first argument, mixed numbers widen to Long or Float, and unsupported types or a zero
 * divisor raise a OneRuntimeException with a fixed message.
 */
package com.calnevo.core.operations;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.StringValue;
import com.calnevo.core.values.Value;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OperationsTest {

    private static final Value TWO = new IntegerValue(2), SEVEN = new IntegerValue(7);

    @Test
    void theRightOperandComesFirst() throws Exception {
        // sub(2, 7) is 7 minus 2, div truncates 7 / 2 to 3, mod gives 7 % 2 = 1, and pow gives 7
        // squared, 49.
        assertEquals(new IntegerValue(5), Arithmetic.sub(TWO, SEVEN));
        assertEquals(new IntegerValue(3), Arithmetic.div(TWO, SEVEN));
        assertEquals(new IntegerValue(1), Arithmetic.mod(TWO, SEVEN));
        assertEquals(new IntegerValue(49), Arithmetic.pow(TWO, SEVEN));
        // 7 << 2 is 28, 7 >> 2 is 1, and bxor gives 111 xor 010 in binary, which is 5.
        assertEquals(new IntegerValue(28), Bitwise.lshift(TWO, SEVEN));
        assertEquals(new IntegerValue(1), Bitwise.rshift(TWO, SEVEN));
        assertEquals(new IntegerValue(5), Arithmetic.bxor(TWO, SEVEN));
        // gt(2, 7) asks whether 7 > 2.
        assertEquals(Value.ZTRUE, Conditional.gt(TWO, SEVEN));
        assertEquals(Value.ZFALSE, Conditional.lteq(TWO, SEVEN));
        // Joining keeps the same order: 7 comes first, then a.
        assertEquals(new StringValue("7a"), Arithmetic.add(new StringValue("a"), SEVEN));
    }

    @Test
    void aLongMakesLongAndAFloatMakesFloat() throws Exception {
        assertEquals(new LongValue(9), Arithmetic.add(TWO, new LongValue(7)));
        assertEquals(new FloatValue(3.5), Arithmetic.div(new FloatValue(2), new LongValue(7)));
        // In both shifts the result's kind follows the left operand, the second argument. The Long
        // 2 shifted by 39 gives 1 << 40 as a Long, and the Integer -1 >>> 28 gives the Integer 15.
        assertEquals(new LongValue(1L << 40), Bitwise.lshift(new IntegerValue(39), new LongValue(2)));
        assertEquals(new IntegerValue(-1 >>> 28), Bitwise.urshift(new LongValue(28), new IntegerValue(-1)));
        assertEquals(Value.ZTRUE, Conditional.equals(new FloatValue(2), new LongValue(2)));
        // lt(7.5, 7) asks whether 7 < 7.5.
        assertEquals(Value.ZTRUE, Conditional.lt(new FloatValue(7.5), SEVEN));
        assertEquals(Value.ZTRUE, Conditional.noteq(new StringValue("b"), new StringValue("a")));
    }

    @Test
    void typesAnOperationDoesNotTakeAreRefused() {
        // The message names the left operand's type first, so sub(2, "a") reports String and
        // Integer.
        assertEquals("Cannot apply operation '-' to types: String and Integer",
                assertThrows(OneRuntimeException.class, () -> Arithmetic.sub(TWO, new StringValue("a"))).getMessage());
        assertEquals("Cannot apply operation '<<' to types: Float and Integer",
                assertThrows(OneRuntimeException.class, () -> Bitwise.lshift(TWO, new FloatValue(1))).getMessage());
        // A Java null operand is typed Object, as ValueUtils.typeof gives.
        assertEquals("Cannot apply operation '>' to types: Object and Integer",
                assertThrows(OneRuntimeException.class, () -> Conditional.gt(TWO, null)).getMessage());
        // mod(Long 0, 7) divides 7 by zero, and a Long divisor is checked as well.
        assertEquals("Division by zero",
                assertThrows(OneRuntimeException.class, () -> Arithmetic.mod(new LongValue(0), SEVEN)).getMessage());
    }
}
