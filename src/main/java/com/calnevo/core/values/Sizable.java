/*
 * Lets a value report its size as a program value.
 */
package com.calnevo.core.values;

public interface Sizable {
    Value getSize();
}
