/*
 * Router-callable entry that forwards a push message to ProxyActivity, which then shows the
 * re-login dialog.
 */
package com.youzan.meiye.account;

import android.content.Context;

import com.youzan.meiye.account.ui.ProxyActivity;
import com.youzan.router.annotation.Call;

/**
 * 类描述: 数据层对UI层的调度入口
 */
public class AccountLauncher {
    @Call
    public static void startProxyForSingleLoginFromPush(Context context, String message) {
        ProxyActivity.start(context, message);
    }
}
