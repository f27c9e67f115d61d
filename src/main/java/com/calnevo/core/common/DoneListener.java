package com.calnevo.core.common;

/**
 * Told of the end of the main thread.
 */
public interface DoneListener {
}
