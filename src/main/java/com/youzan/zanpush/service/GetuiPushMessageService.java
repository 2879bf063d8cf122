package com.youzan.zanpush.service;

import com.igexin.sdk.PushService;

/**
 * The app's own Getui push service, started by PushManager.initialize; the SDK's service does the work.
 */
public class GetuiPushMessageService extends PushService {
}
