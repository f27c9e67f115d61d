/*
 * Stand-in for the Argument of the outside com.aladdin command-line framework: only the members
 * the runtime calls.
 */
package com.aladdin.launcher.argument;

public class Argument {

    private final ArgumentType type;
    private final String text;

    public Argument(ArgumentType type) {
        this(type, null);
    }

    public Argument(ArgumentType type, String text) {
        this.type = type;
        this.text = text;
    }

    public ArgumentType getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
