/*
 * Broadcast action strings, each built from the package prefix, a dot and a suffix, e.g.
 * "com.youzan.meiye.APP_START".
 */
package com.youzan.meiye.common.system;

/**
 * 应用启动及前后台切换的广播 action
 */
public interface ActionNames {
    String startAction = String.format("%s.%s", "com.youzan.meiye", "APP_START");
    String foregroundAction = String.format("%s.%s", "com.youzan.meiye", "APP_FOREGROUND");
    String backgroundAction = String.format("%s.%s", "com.youzan.meiye", "APP_BACKGROUND");
}
