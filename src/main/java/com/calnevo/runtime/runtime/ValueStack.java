/*
 * Array-backed stack of runtime values whose pointer is the index of the top element, or -1 when
 * empty. Push grows the array on demand; pop and peek return null on an empty stack.
 */
package com.calnevo.runtime.runtime;

import com.calnevo.core.exceptions.OneRuntimeException;
import com.calnevo.core.values.Value;

public class ValueStack {
	private Value[] stack;
	private int pointer;
	
	public ValueStack() {
		this(100);
	}
	
	public ValueStack(int size) {
		stack = new Value[size];
		pointer = -1;
	}
	
	public void push(Value value) throws OneRuntimeException {
		pointer++;
		// With the default size 100, the 101st push sets pointer to 100 and grows the array to
		// 150; a size of 0 grows to 1.
		if (pointer >= stack.length) {
			// Grow by half, but always enough to hold the new element
			Value[] arr = new Value[Math.max(pointer + 1, (int) (stack.length * 1.5))];
			System.arraycopy(stack, 0, arr, 0, stack.length);
			stack = arr;
		}
		stack[pointer] = value;
	}
	
	public Value pop() throws OneRuntimeException {
		if (pointer < 0) return null;
		// The popped slot is not cleared, so the value stays referenced until overwritten.
		return stack[pointer--];
	}
	
	public Value peek() throws OneRuntimeException {
		if (pointer < 0) return null;
		return stack[pointer];
	}
	
}
