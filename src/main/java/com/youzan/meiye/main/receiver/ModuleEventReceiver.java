/*
 * Reacts to module broadcasts. It logs each action with a dump of its intent, clears all
 * CacheHolder entries on the foreground action, and on the start action initialises the push SDK
 * with a PushMessageProcessor.
 */
package com.youzan.meiye.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.common.cache.CacheHolder;
import com.youzan.meiye.common.system.ActionNames;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.zanpush.PushSDKManager;

/**
 * Desc 主模块事件，请结合系统配置查看对应的内容
 */

public class ModuleEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        ZanLog.info("ModuleEventReceiver",
                "action: " + action + " data = " + IntentDumper.dump(intent));

        // The constant sits on the left of equals, so a null action from getAction matches neither
        // branch and does not throw.
        if (ActionNames.foregroundAction.equals(action)) {
            CacheHolder.getInstance().clearAll();
        } else if (ActionNames.startAction.equals(action)) {
            PushSDKManager.initPush(context.getApplicationContext(), new PushMessageProcessor());
        }
    }
}
