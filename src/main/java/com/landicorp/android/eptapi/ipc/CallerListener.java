package com.landicorp.android.eptapi.ipc;

/**
 * 回调，实际实现RemoteListener所在类
 */
interface CallerListener {

  /**
   * 释放回调
   */
  void onRelease();

  /**
   * 设置当前回调pid
   *
   * @param pid 当前回调pid
   */
  void onCallerPid(int pid);

  /**
   * 强制关闭回调
   */
  void onForceQuit();
}
