package com.calnevo.core.common;

/**
 * A class that a library offers. Its name is the type name of its instances.
 */
public interface ClassContainer {
    String getName();
}
