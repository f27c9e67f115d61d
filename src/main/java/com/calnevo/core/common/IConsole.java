package com.calnevo.core.common;

/**
 * Where a program prints and reads.
 */
public interface IConsole {
    void print(String text);

    void println(String text);

    String input();

    String inputln();
}
