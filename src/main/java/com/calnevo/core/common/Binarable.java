package com.calnevo.core.common;

import com.calnevo.core.values.Value;

/**
 * The binary a compiled function belongs to.
 */
public interface Binarable {
    Value toObject();
}
