package com.calnevo.bridge;

/**
 * Base of the controllers that a bridge hands to its host.
 */
public interface Controller {
}
