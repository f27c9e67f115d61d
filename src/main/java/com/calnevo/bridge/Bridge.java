package com.calnevo.bridge;

/**
 * What a host program holds of an embedded application.
 */
public interface Bridge {
    Controller getController();

    void process();
}
