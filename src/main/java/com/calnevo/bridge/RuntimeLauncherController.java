/*
 * Contract for a launcher that holds binary bytes and an entry name, loads libraries, sets a
 * console and runs the binary.
 */
package com.calnevo.bridge;

import com.calnevo.core.values.Value;

public interface RuntimeLauncherController extends Controller {
    byte[] getBinary();
    void setBinary(byte[] binary);
    String getEntry();
    void setEntry(String entry);

    void loadLibraries(String library);

    void runBinary(Value[] args);

    void setConsole(Object console);
}
