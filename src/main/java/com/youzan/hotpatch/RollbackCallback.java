package com.youzan.hotpatch;

/**
 * Told before a loaded patch is rolled back.
 */
public interface RollbackCallback {
    void onPatchRollback();
}
