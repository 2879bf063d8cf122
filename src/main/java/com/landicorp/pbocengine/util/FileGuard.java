/*
 * Forwards lock and unlock for one path to FileLocks; each lock must be paired with an unlock.
 */
package com.landicorp.pbocengine.util;

import com.landicorp.android.eptapi.file.FileLocks;

public class FileGuard {
    private String filePath;

    public FileGuard(String filePath) {
        this.filePath = filePath;
    }

    public void lock() {
        FileLocks.lock(filePath);
    }

    public void unlock() {
        FileLocks.unlock(filePath);
    }
}
