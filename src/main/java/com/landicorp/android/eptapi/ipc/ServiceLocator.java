package com.landicorp.android.eptapi.ipc;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.HashMap;

/**
 * Finds the device services by name: those added in this process first, then the system's
 * service manager.
 */
public class ServiceLocator {
  private static final HashMap<String, IBinder> services = new HashMap<String, IBinder>();

  public static synchronized void addService(String name, IBinder binder) {
    services.put(name, binder);
  }

  public static synchronized IBinder getService(String name) {
    IBinder binder = services.get(name);
    return binder != null ? binder : ServiceManager.getService(name);
  }
}
