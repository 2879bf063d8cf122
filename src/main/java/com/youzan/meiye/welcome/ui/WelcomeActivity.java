/*
 * Start-up screen that fires the presenter's account and shop requests, waits two seconds, lets
 * the push SDK resolve its setup, then checks phone-state and storage permissions before leaving
 * for home or login. Control passes from the timer to the push check, possibly through an activity
 * result with code 101, then to requestPermissions. From there the granted path fetches a push
 * token and navigates, while the denied path shows dialogs that finish the activity. The
 * presenter's network requests run alongside this chain rather than gating it.
 */
package com.youzan.meiye.welcome.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.IntentDumper;
import com.youzan.meiye.common.base.NoToolbarActivity;
import com.youzan.meiye.common.push.PushTokenSubscriber;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.meiye.welcome.R;
import com.youzan.meiye.welcome.presenter.PreparePresenter;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zannet.transformer.SchedulerTransformer;
import com.youzan.mobile.zanpermissions.AfterPermissionGranted;
import com.youzan.mobile.zanpermissions.PermissionCallback;
import com.youzan.mobile.zanpermissions.PermissionDialogListener;
import com.youzan.mobile.zanpermissions.ZanPermissions;
import com.youzan.router.Router;
import com.youzan.zanpush.PushSDKManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

@AutoLifePresenterClass
public class WelcomeActivity extends NoToolbarActivity implements PermissionCallback {
    /**
     * Created in onBeforeCreate, before initData uses it.
     */
    @AutoLifePresenter
    PreparePresenter presenter;

    /**
     * Held so onDestroy can cancel the two-second timer if the screen closes first.
     */
    private Subscription pushDelaySubscription;

    private void requestInitData() {
        presenter.checkToken();
        presenter.refreshToken();
        presenter.updateShopInfo();
        presenter.updateShopValidInfo();
    }

    private void navigateToHomeOrLogin() {

        // Goes home when logged in and to login otherwise; finish then removes this screen, so
        // pressing back on the next one does not return here.
        if (AccountApi.getInstance().isLoggedIn()) {
            new Router.Builder(this).build().navigate("//home/main");
        } else {
            new Router.Builder(this).build().navigate("//account/login");
        }
        finish();

    }

    private void connectPushAfterDelay() {
        // Emits once after two seconds; the callback never runs if onDestroy has already
        // unsubscribed.
        pushDelaySubscription = Observable.timer(2L, TimeUnit.SECONDS)
                .compose(new SchedulerTransformer())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // On true the flow stops here and resumes when onActivityResult receives
                        // request code 101; on false permissions are checked at once.
                        if (PushSDKManager.connectResolveActivity(WelcomeActivity.this, 101)) {
                            return;
                        }
                        onPushChecked();
                    }
                });

    }


    private void onPushChecked() {
        requestPermissions();

    }

    private void requestPermissions() {
        // Both permissions must already be held to go straight on; otherwise they are requested
        // with code 1, the same code that @AfterPermissionGranted names below.
        if (ZanPermissions.hasPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            onRequiredPermissionsGranted();
        } else {
            ZanPermissions.requestPermissions(this, 1, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }

    /**
     * Reached directly from requestPermissions or through ZanPermissions for request code 1;
     * navigateToHomeOrLogin is called from nowhere else.
     */
    @AfterPermissionGranted(1)
    private void onRequiredPermissionsGranted() {
        //Only register to push server if user granted this
        fetchPushToken();
        navigateToHomeOrLogin();
    }

    private void fetchPushToken() {
        PushSDKManager.getPushConnToken(getApplicationContext())
                .subscribe(new PushTokenSubscriber());
    }

    @Override
    public void onPermissionsDenied(int n, List<String> list) {
        // On a permanent denial the library shows its own dialog, and both of its buttons finish
        // the activity; otherwise a warning dialog appears whose positive button finishes. Every
        // denial therefore ends this screen without navigating.
        if (ZanPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.permission_denied_notice, getString(R.string.app_name)),
                R.string.permission_setting,
                R.string.cancel,
                list, new PermissionDialogListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                })) {
            // 权限申请被拒绝，且不再询问，弹出的对话框，在权限对话框的form中处理了
        } else {

            // 权限申请被拒绝，弹出权限缺失提示框
            DialogHelper.createTwoButtonDialog(this,
                    "",
                    getString(R.string.permission_warning_message, getString(R.string.pos_app_name)),
                    getString(R.string.positive),
                    null,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int arg1) {
                            finish();
                        }
                    },
                    null, false);
        }



    }

    /**
     * Left empty; navigation happens only in onRequiredPermissionsGranted.
     */
    @Override
    public void onPermissionsGranted(int n, List<String> list) {

    }


    @Override
    protected void onBeforeCreate() {
        presenter = new PreparePresenter();
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.welcome_activity_welcome;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // The presenter requests go out first, then the push delay starts; neither waits for the
        // other.
        requestInitData();
        connectPushAfterDelay();
    }

    @Override
    public void setLoading(boolean loading) {

    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZanLog.info(logTag, "onActivityResult" + " requestCode = " + requestCode + "resultCode = " + resultCode + "data =" + IntentDumper.dump(data));
        final int drawOverlay = 100;
        // For request code 100 the overlay permission is checked: if it is still missing and the
        // activity is not finishing, a toast warns. Permission checks continue either way.
        if (requestCode == drawOverlay) {
            if (!Settings.canDrawOverlays(this) && !this.isFinishing()) {
                ToastHelper.showToast(R.string.permission_warning_window_message);
            }
            requestPermissions();
        } else if (101 == requestCode) {
            // The SDK is told whether the user cancelled, then the flow moves on to the permission
            // checks whatever the outcome.
            PushSDKManager.resolveActivityResult(this, resultCode == Activity.RESULT_CANCELED);
            onPushChecked();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands runtime permission results to ZanPermissions, passing this activity as the
        // callback for the granted or denied lists.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onDestroy() {
        // Null if the timer was never started.
        if (pushDelaySubscription != null) {
            pushDelaySubscription.unsubscribe();
        }
        super.onDestroy();
    }


}
