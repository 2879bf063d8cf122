/*
 * Carries a patch error code and message through an explicit broadcast to this receiver, which
 * hands them on to PatchManager.onPatchResult as a success or failure result.
 */
package com.youzan.hotpatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.youzan.hotpatch.PatchManager;

public class PatchResultReceiver extends BroadcastReceiver {

  public static void sendErrorBroadcast(int errorCode, String msg, Context context) {
    // The intent names this class directly, so only this receiver gets the broadcast and no action
    // filter is needed.
    Intent intent = new Intent(context, PatchResultReceiver.class);
    intent.putExtra("patch_error_code", errorCode);
    intent.putExtra("patch_error_msg", msg);
    context.sendBroadcast(intent);
  }

  @Override public void onReceive(Context context, Intent intent) {
    Bundle intentExtras = intent.getExtras();
    if (intentExtras != null) {
      int errorCode = intentExtras.getInt("patch_error_code");
      // A code of 0, which is also what getInt returns when the key is absent, is dropped, as is a
      // null or empty message.
      if (errorCode != 0) {
        String msg = intentExtras.getString("patch_error_msg");
        if (!TextUtils.isEmpty(msg)) {
          // Only this exact pairing of code and message counts as success; every other non-zero
          // code with a message is reported as a failure.
          if (errorCode == -1000001 && msg.equals("Success")) {
            PatchManager.getInstance().onPatchResult(true, errorCode, msg);
            return;
          }
          PatchManager.getInstance().onPatchResult(false, errorCode, msg);
        }
      }
    }
  }
}
