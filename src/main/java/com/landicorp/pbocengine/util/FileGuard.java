package com.landicorp.pbocengine.util;

import com.landicorp.android.eptapi.file.a_2;

/**
 * PersistentStore.save calls lock before writing the file and unlock after it.
 */
public class FileGuard {
    private String filePath;

    public FileGuard(String filePath) {
        this.filePath = filePath;
    }

    public void lock() {
        a_2.a(filePath);
    }

    public void unlock() {
        a_2.b(filePath);
    }
}
