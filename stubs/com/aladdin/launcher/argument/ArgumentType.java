/*
 * Stand-in for the ArgumentType of the outside com.aladdin command-line framework.
 */
package com.aladdin.launcher.argument;

public enum ArgumentType {
    KEYWORD, WORD
}
