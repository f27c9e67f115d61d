/*
 * Holds a binary's four constant pools (ints, float values read as doubles, longs and strings),
 * read by index through BinaryInfo's iload, fload, lload and aload.
 */
package com.calnevo.runtime.binary;

import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.IntegerValue;
import com.calnevo.core.values.LongValue;
import com.calnevo.core.values.Value;

public class ConstantPool {

    public final IntegerValue[] iConst;
    public final FloatValue[] fConst;
    public final LongValue[] lConst;
    public final Value[] aConst;

    public ConstantPool(IntegerValue[] iConst, FloatValue[] fConst, LongValue[] lConst, Value[] aConst) {
        this.iConst = iConst;
        this.fConst = fConst;
        this.lConst = lConst;
        this.aConst = aConst;
    }
}
