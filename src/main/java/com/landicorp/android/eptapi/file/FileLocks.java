package com.landicorp.android.eptapi.file;

import java.util.HashSet;
import java.util.Set;

/**
 * Per-path lock for parameter files shared by the threads of this process: lock waits while
 * another thread holds the path, unlock lets the next one in.
 */
public class FileLocks {
  private static final Set<String> locked = new HashSet<String>();

  public static void lock(String path) {
    synchronized (locked) {
      boolean interrupted = false;
      while (locked.contains(path)) {
        try {
          locked.wait();
        } catch (InterruptedException e) {
          interrupted = true;
        }
      }
      locked.add(path);
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public static void unlock(String path) {
    synchronized (locked) {
      locked.remove(path);
      locked.notifyAll();
    }
  }
}
