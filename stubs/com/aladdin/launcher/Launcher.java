/*
 * Stand-in for the Launcher of the outside com.aladdin command-line framework, which no registry
 * serves: only the members the runtime calls.
 */
package com.aladdin.launcher;

import com.aladdin.launcher.argument.Argument;
import com.aladdin.launcher.argument.ArgumentType;
import com.aladdin.launcher.common.LauncherException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a command line one argument at a time. An argument registered as a keyword is that
 * keyword's Argument; any other is a WORD with its text.
 */
public abstract class Launcher {

    private final ArrayList<Argument> arguments = new ArrayList<>();
    private int position;

    protected void init(String[] args, HashMap<String, Argument> keywords) {
        for (String arg : args) {
            Argument keyword = keywords.get(arg);
            arguments.add(keyword != null ? keyword : new Argument(ArgumentType.WORD, arg));
        }
    }

    /**
     * Consumes the next argument when it is that keyword.
     */
    protected boolean match(Argument keyword) {
        if (position < arguments.size() && arguments.get(position) == keyword) {
            position++;
            return true;
        }
        return false;
    }

    protected boolean look(ArgumentType type) {
        return position < arguments.size() && arguments.get(position).getType() == type;
    }

    protected Argument consume(ArgumentType type) throws LauncherException {
        if (!look(type)) throw new LauncherException("Expected a " + type + " argument.");
        return arguments.get(position++);
    }

    public abstract void start() throws LauncherException;
}
