package com.landicorp.pbocengine.parameter;

import java.util.Arrays;

/**
 * Stores keyed by byte arrays, which compare by content.
 */
abstract class ParameterStoreBase extends PersistentStore {
    @Override
    protected boolean keysEqual(Object k1, Object k2) {
        return Arrays.equals((byte[]) k1, (byte[]) k2);
    }
}
