/*
 * Connects MiPush to the library: a successful register result gives XiaomiPushConnection its reg
 * id, a failed one hands it the reason, and pass-through messages go to PushSDKManager.onMessage
 * as "xiaomi".
 */
package com.youzan.zanpush.receiver;

import android.content.Context;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.youzan.zanpush.PushSDKManager;
import com.youzan.zanpush.ZanPushLog;
import com.youzan.zanpush.connection.XiaomiPushConnection;

import java.util.List;

/**
 * Receives the MiPush register result and pass-through messages.
 */
public class XiaomiPushMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        ZanPushLog.info("XiaomiPushMessageReceiver", "register result: " + message.getResultCode());
        // The result code of every command is logged above, but only register results go further.
        if (!MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            return;
        }
        List<String> arguments = message.getCommandArguments();
        // Success needs the SUCCESS code and at least one argument, and the first argument is
        // taken as the reg id; a success code with an empty or null argument list goes to fail as
        // well.
        if (message.getResultCode() == ErrorCode.SUCCESS && arguments != null && !arguments.isEmpty()) {
            XiaomiPushConnection.getInstance().setRegId(arguments.get(0)).resolvePending(context);
        } else {
            XiaomiPushConnection.getInstance().fail(message.getReason());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The content string is forwarded as the SDK gives it, with no decoding.
        PushSDKManager.onMessage(context, message.getContent(), "xiaomi");
    }
}
