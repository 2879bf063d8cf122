/*
 * Application entry point: runs the shared startup in BaseApplication, then initializes routing
 * and switches AppHolder's debug flag off.
 */
package com.youzan.meiye;

import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.BaseApplication;
import com.youzan.router.RouterManager;

public class MeiyePosApplication extends BaseApplication {
  @Override public void onCreate() {
    super.onCreate();
    RouterManager.init();
    AppHolder.getInstance().setDebug(false);
  }
}
