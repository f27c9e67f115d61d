package com.calnevo.runtime.runtime;

import java.util.ArrayList;

/**
 * A stack of ints. pop gives -1 when it is empty.
 */
public class IntStack {
	private final ArrayList<Integer> stack = new ArrayList<>();

	public void push(int value) {
		stack.add(value);
	}

	public int pop() {
		if (stack.isEmpty()) return -1;
		return stack.remove(stack.size() - 1);
	}
}
