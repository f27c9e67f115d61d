/*
 * Provides one shared instance per type name, and the private constructor keeps these twelve the
 * only ones. Types does not override equals, so two type values are equal only when they are the
 * same instance. Every instance reports type code 13, which typeof maps to Type, so the type of
 * any type value is Type.
 */
package com.calnevo.core.values;

/**
 * The type values of a program. Each prints as its name.
 */
public final class Types extends Value {

    public static final Types String = new Types("String");
    public static final Types Integer = new Types("Integer");
    public static final Types Float = new Types("Float");
    public static final Types Boolean = new Types("Boolean");
    public static final Types Long = new Types("Long");
    public static final Types Array = new Types("Array");
    public static final Types Object = new Types("Object");
    public static final Types List = new Types("List");
    public static final Types Function = new Types("Function");
    public static final Types Map = new Types("Map");
    public static final Types Type = new Types("Type");
    public static final Types Thread = new Types("Thread");

    private final String name;

    private Types(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public String asString() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
