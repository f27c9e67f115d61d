/*
 * Console backed by standard output and a single Scanner on standard input, offered as a shared
 * instance through getConsole.
 */
package com.calnevo.core.utils;

import com.calnevo.core.common.IConsole;

import java.util.Scanner;

public class SystemConsole implements IConsole {

    private static final SystemConsole console = new SystemConsole();

    public static SystemConsole getConsole() {
        return console;
    }

    Scanner scanner = new Scanner(System.in);

    @Override
    public void print(String text) {
        System.out.print(text);
    }

    @Override
    public void println(String text) {
        System.out.println(text);
    }

    @Override
    public String input() {
        // Returns the next whitespace-separated token and leaves the rest of that line for a later
        // inputln.
        return scanner.next();
    }

    @Override
    public String inputln() {
        return scanner.nextLine();
    }

}
