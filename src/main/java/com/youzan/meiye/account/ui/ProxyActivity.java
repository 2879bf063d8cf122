/*
 * Shows a re-login dialog when the session is taken over, fed by a push message. start puts the
 * message in as the dialog title and a fixed string as its body, then launches this activity. The
 * dialog lives in a static field, so a new instance dismisses one still showing before creating
 * its own, and onDestroy dismisses and drops it. Confirming clears every stored preference and
 * opens the login route as a fresh task.
 */
package com.youzan.meiye.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.youzan.meiye.account.R;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.Navigator;

/**
 * 类描述: 登录被挤下线时，弹框提示重新登录
 */
public class ProxyActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static, so it is shared by every instance and only one kick-off dialog is kept at a time.
     */
    private static android.support.v7.app.AlertDialog kickOffDialog;

    public static void start(Context context, String message) {
        ZanLog.info("ProxyActivity", "startProxyForSingleLoginFromPush - %s", message);

        Intent intent = new Intent(context, ProxyActivity.class);
        // The push message becomes the title; the body is always the login_exceed_time text.
        intent.putExtra(ProxyActivity.RELOGIN_DIALOG_TITLE, message);
        intent.putExtra(ProxyActivity.RELOGIN_DIALOG_MESSAGE, context.getString(R.string.login_exceed_time));
        // NEW_TASK lets this start from a non-activity context. REORDER_TO_FRONT and SINGLE_TOP
        // bring an existing instance forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static final String RELOGIN_DIALOG_TITLE = "re_login_dialog_title";
    private static final String RELOGIN_DIALOG_MESSAGE = "re_login_dialog_message";

    private void showKickOffDialog(String title, String message) {
        ZanLog.info("ProxyActivity", "showKickOffLoginDialog - %s", message);

        if (kickOffDialog != null && kickOffDialog.isShowing())
            kickOffDialog.dismiss();
        kickOffDialog = DialogHelper.createTwoButtonDialog(this, title, message,
                getString(R.string.know), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored data is wiped before navigating, so login starts with no saved
                        // session.
                        PreferenceStore.getInstance().clearAll();
                        Intent intent = Navigator.getIntent(ProxyActivity.this, "//account/login");
                        // If no intent is resolved for the route, the click only clears the data.
                        if (intent != null) {
                            // CLEAR_TASK with NEW_TASK removes every activity in the task, leaving
                            // login alone.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                }, null, false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Title and message may be null if the extras are missing; they are passed on as they
            // are.
            showKickOffDialog(intent.getStringExtra(RELOGIN_DIALOG_TITLE),
                    intent.getStringExtra(RELOGIN_DIALOG_MESSAGE));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (kickOffDialog != null && kickOffDialog.isShowing()) {
            kickOffDialog.dismiss();
        }
        // Cleared so the static field does not keep this activity's dialog after it is destroyed.
        kickOffDialog = null;
    }
}
