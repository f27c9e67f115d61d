package mathlib;

import com.calnevo.core.common.ClassContainer;
import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.libraries.Library;
import com.calnevo.core.operations.Arithmetic;
import com.calnevo.core.values.ExceptionValue;
import com.calnevo.core.values.FloatValue;
import com.calnevo.core.values.FunctionValue;
import com.calnevo.core.values.Value;

/**
 * Example library plug-in "mathlib", built into an .adm by the README's commands. Each kind has
 * one member, id 0: the constant PI, the method square, the call hypot(a, b) and the class
 * MathError, an exception a program throws and catches.
 */
public class MathLibrary implements Library {

    @Override
    public String getName() {
        return "mathlib";
    }

    @Override
    public Value constant(int id) {
        return new FloatValue(Math.PI);
    }

    @Override
    public Value method(int id) {
        return new FunctionValue(args -> Arithmetic.mult(args[0], args[0]));
    }

    @Override
    public Value execute(int id, Value[] args) throws OneRuntimeException {
        return new FloatValue(Math.hypot(args[0].asFloat(), args[1].asFloat()));
    }

    @Override
    public Value newClass(int id, Value[] args) throws OneRuntimeException {
        return new ExceptionValue("MathError", args[0].asString());
    }

    @Override
    public ClassContainer initClass(int id) {
        return () -> "MathError";
    }
}
