/*
 * Settings screen that shows the department, account and app version, plus a resign item on POS
 * terminals only, with actions for version check, log upload and logout. initViews finds the rows,
 * fills their hints and binds clicks; initData observes department changes through LiveData and
 * runs a silent version check. Results come back through callbacks. onChanged updates the
 * department hint, onUploadTokenLoaded opens the upload screen, onLogoutSuccess clears local state
 * and restarts at login, and onVersionChecked sets the new-version dot. The dot uses the same
 * preference key that MainActivity writes.
 */
package com.youzan.meiye.main.ui;

import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.base.RxActivity;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.model.VersionInfo;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.common.widget.ListItemTextView;
import com.youzan.meiye.main.MainResources;
import com.youzan.meiye.main.presenter.LogoutPresenter;
import com.youzan.meiye.main.presenter.QiNiuTokenPresenter;
import com.youzan.meiye.main.presenter.VersionCheckPresenter;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.mobile.growinganalytics.AnalyticsTracker;
import com.youzan.mobile.updater.DownloadLauncher;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.mobile.zanlog.ui.QiNiuUploadActivity;
import com.youzan.pay.sdk.TerminalManager;
import com.youzan.router.Navigator;
import com.youzan.router.annotation.Nav;

import rx.functions.Action1;

@AutoLifePresenterClass
@Nav("//setting/main")
public class SettingsActivity extends RxActivity implements
        Observer<DepartmentInfo>,
        View.OnClickListener,
        LogoutPresenter.LogoutView,
        QiNiuTokenPresenter.QiNuTokenView,
        VersionCheckPresenter.VersionCheckView {
    /**
     * Presenters are created in onBeforeCreate; this activity implements the view interface of
     * each one.
     */
    @AutoLifePresenter
    LogoutPresenter logoutPresenter;

    @AutoLifePresenter
    VersionCheckPresenter versionCheckPresenter;

    @AutoLifePresenter
    QiNiuTokenPresenter logUploadPresenter;

    /**
     * deptItem clicks go through onClick, while the version, log upload, resign and logout rows
     * use debounced bindings; the account row only shows a hint.
     */
    private ListItemTextView deptItem;

    private ListItemTextView accountItem;

    private ListItemTextView resignItem;

    private ListItemTextView versionItem;

    private ListItemTextView logUploadItem;

    private ListItemTextView logoutItem;

    @Override
    public void setLoading(boolean showLoading) {

    }

    /**
     * True sets the mark icon and hint text, and false clears the text. Either way the value is
     * saved under HAS_NEW_VERSION, so the next time this screen opens it starts with the same dot.
     */
    private void showNewVersionDot(boolean has) {
        if (has) {
            versionItem.setDotIcon(MainResources.Drawables.ic_mark);
            versionItem.setDotText(MainResources.Strings.new_version_hint);
        } else {
            versionItem.setDotText(null);
        }

        PreferenceStore.getInstance().saveAsync("HAS_NEW_VERSION", has);
    }

    @Override
    protected void onBeforeCreate() {
        logoutPresenter = new LogoutPresenter();
        versionCheckPresenter = new VersionCheckPresenter();
        logUploadPresenter = new QiNiuTokenPresenter();
    }

    @Override
    public int getContainerLayoutId() {
        return MainResources.Layouts.main_activity_setting;
    }

    @Override
    protected void initViews() {
        setTitle(MainResources.Strings.settings);

        // get subviews
        deptItem = (ListItemTextView) getViewFinder().findViewWithClick(MainResources.Ids.dept_item, this);
        accountItem = (ListItemTextView) getViewFinder().findView(MainResources.Ids.account_item);
        resignItem = (ListItemTextView) getViewFinder().findView(MainResources.Ids.resign_item);
        versionItem = (ListItemTextView) getViewFinder().findView(MainResources.Ids.version_item);
        logUploadItem = (ListItemTextView) getViewFinder().findView(MainResources.Ids.log_upload_item);
        logoutItem = (ListItemTextView) getViewFinder().findView(MainResources.Ids.logout_item);
        // The resign row and its divider are shown and clickable only when TerminalManager reports
        // a POS terminal.
        if (TerminalManager.isPos()) {
            getViewFinder().findView(MainResources.Ids.resign_item_split_line).setVisibility(View.VISIBLE);
            resignItem.setVisibility(View.VISIBLE);
            resignItem.setClickable(true);
        } else {
            getViewFinder().findView(MainResources.Ids.resign_item_split_line).setVisibility(View.GONE);
            resignItem.setVisibility(View.GONE);
            resignItem.setClickable(false);
        }

        // Fills the department hint from the store at once, because the LiveData observer is
        // registered later, in initData.
        onChanged(AccountApi.getInstance().getStore().getDepartment());
        accountItem.setHint(AccountApi.getInstance().getStore().getUserAccount());

        versionItem.setHint("V " + AppHolder.getInstance().getVersionName());

        // The stored flag, defaulting to false, shows the dot before this screen's own silent
        // version check returns.
        showNewVersionDot(PreferenceStore.getInstance().getOrDefault("HAS_NEW_VERSION", Boolean.class, false));

        //检查更新
        bindDebouncedClick(versionItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // User-started check: false means not silent, so onVersionChecked may show a toast
                // or offer a download.
                versionCheckPresenter.checkVersion(false);
            }
        });

        //日志上传
        bindDebouncedClick(logUploadItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The token arrives later through onUploadTokenLoaded.
                logUploadPresenter.fetchUploadToken();
            }
        });


        bindDebouncedClick(resignItem, new Action1<Object>() {

            @Override
            public void call(Object o) {
                // The result Boolean picks the success or failure toast, and an error is logged
                // and shown as a failure. Both subscribers put their work in onEvent and call it
                // from call.
                TerminalManager.getCashier()
                        .resign(SettingsActivity.this)
                        .subscribe(new Action1<Boolean>() {
                            public void onEvent(Boolean data) {
                                ZanLog.info(logTag, "签到结果 " + data);
                                ToastHelper.showToast(data ?
                                        MainResources.Strings.cashier_resign_success :
                                        MainResources.Strings.cashier_resign_failed);
                            }

                            @Override
                            public void call(Boolean aBoolean) {
                                onEvent(aBoolean);
                            }
                        }, new Action1<Throwable>() {

                            public void onEvent(Throwable throwable) {
                                ZanLog.error(logTag, throwable, "签到失败");
                                ToastHelper.showToast(MainResources.Strings.cashier_resign_failed);
                            }

                            @Override
                            public void call(Throwable throwable) {
                                onEvent(throwable);
                            }
                        });
            }
        });

        //退出登录
        bindDebouncedClick(logoutItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                confirmLogout();
            }
        });
    }

    @Override
    protected void initData() {
        // Observing with this activity as the LifecycleOwner ties updates to its lifecycle, and
        // each change goes to onChanged. The version check that follows is silent, so it only
        // updates the dot.
        AccountApi.getInstance().getStore().getDepartmentLiveData().observe(this, this);

        //获取版本
        versionCheckPresenter.checkVersion(true);
    }

    @Override
    public void onClick(View v) {
        // Only dept_item is registered with this listener, so other ids fall through.
        if (v.getId() == MainResources.Ids.dept_item) {
            openActivity(DepartmentChoiceActivity.class, null);
        }
    }

    private void confirmLogout() {
        // Logout runs only from the positive button; cancel has no listener.
        DialogHelper.createTwoButtonDialog(this,
                getResources().getString(MainResources.Strings.tip),
                getResources().getString(MainResources.Strings.logout_tip),
                getString(MainResources.Strings.positive),
                getString(MainResources.Strings.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutPresenter.logout();
                    }
                }, null, true);
    }

    @Override
    public void onLogoutSuccess() {
        // Analytics logout and the preference wipe happen before navigation. NEW_TASK with
        // CLEAR_TASK removes the existing task, so back cannot return to the logged-in screens,
        // and finish closes this one.
        AnalyticsTracker.getInstance(this).logout();
        PreferenceStore.getInstance().clearAll();
        new Navigator.Builder(this)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .build()
                .navigate("//account/login");
        finish();
    }

    @Override
    public void onChanged(@Nullable DepartmentInfo departmentInfo) {
        // A null department keeps the previous hint.
        if (departmentInfo != null) {
            deptItem.setHint(departmentInfo.deptName);
        }
    }

    /**
     * Passes the account name and token as extras under upload_account and qiniu_upload_token.
     */
    @Override
    public void onUploadTokenLoaded(String mToken) {
        //打开上传
        Intent intent = new Intent(getContext(), QiNiuUploadActivity.class);
        intent.putExtra("upload_account", AccountApi.getInstance()
                .getStore().getUserAccount());
        intent.putExtra("qiniu_upload_token", mToken);
        startActivity(intent);
    }

    /**
     * A null result clears the dot and, for a user-started check, reports no new version. For aid
     * 21 with activate 0 and a URL, a numeric version above the installed code sets the dot. Only
     * a non-silent check then shows the dialog on swipe-card devices, or a non-forced download
     * elsewhere. Any other response changes nothing and shows no toast.
     */
    @Override
    public void onVersionChecked(boolean silent, VersionInfo versionInfo) {
        if (versionInfo == null) {
            showNewVersionDot(false);
            if (!silent) {
                ToastHelper.showToast(MainResources.Strings.no_new_version);
            }
        } else if (versionInfo.aid == 21) {
            if (versionInfo.activate == 0 && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
                // 有新版本
                if (StringUtil.isNumeric(versionInfo.version) &&
                        Integer.parseInt(versionInfo.version) > AppHolder.getInstance().getVersionCode()) {
                    showNewVersionDot(true);
                    if (!silent) {
                        if (SwipeCardUtil.isSupport()) {
                            DialogHelper.createTwoButtonDialog(this,
                                    getString(MainResources.Strings.update_title),
                                    getString(MainResources.Strings.update_self_pos),
                                    getString(MainResources.Strings.positive),
                                    null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, true);
                        } else {
                            new DownloadLauncher.Builder(this)
                                    .setUrl(versionInfo.downloadUrl)
                                    .setTitle(getString(MainResources.Strings.update_title))
                                    .setMessage(TextUtils.isEmpty(versionInfo.desc) ?
                                            getString(MainResources.Strings.update_content) :
                                            versionInfo.desc)
                                    .setAppName(getString(MainResources.Strings.app_name))
                                    .setDescription("")
                                    .setForce(false)
                                    .build()
                                    .launch();
                        }
                    }
                } else {
                    // Not newer, or not numeric: the dot is cleared and the flag is saved as
                    // false.
                    showNewVersionDot(false);
                }
            }
        }
    }
}
