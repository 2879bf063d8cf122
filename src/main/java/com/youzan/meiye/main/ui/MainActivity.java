/*
 * Home screen that opens the pay, order, settings, recharge and banka routes, and runs start-up
 * work for the signed-in user. Presenters are created in onBeforeCreate, and initViews wires the
 * views and debounced menu clicks. initData clears the cache, checks for a new version, uploads
 * the device token (now, and again whenever a Placeholder event arrives), loads the technician
 * title and records user info for analytics. Each onResume refreshes the order list, whose count
 * drives the order menu badge through showOrders. onVersionChecked chooses between a forced
 * download, a notice dialog and a throttled optional update.
 */
package com.youzan.meiye.main.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.PrintHelper;
import com.youzan.meiye.common.base.NoToolbarActivity;
import com.youzan.meiye.common.bus.EventBus;
import com.youzan.meiye.common.bus.webview.Placeholder;
import com.youzan.meiye.common.cache.CacheHolder;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.model.VersionInfo;
import com.youzan.meiye.common.presenter.OrderListPresenter;
import com.youzan.meiye.common.utils.SwipeCardUtil;
import com.youzan.meiye.main.MainResources;
import com.youzan.meiye.main.presenter.GetTechTitlePresenter;
import com.youzan.meiye.main.presenter.UpDeviceInfoPresenter;
import com.youzan.meiye.main.presenter.VersionCheckPresenter;
import com.youzan.meiye.main.view.MainMenuItem;
import com.youzan.meiye.orderapi.model.list.OrderListEntity;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.mobile.growinganalytics.AnalyticsTracker;
import com.youzan.mobile.updater.DownloadLauncher;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.Navigator;
import com.youzan.router.annotation.Nav;

import java.util.List;

import rx.functions.Action1;

@AutoLifePresenterClass
@Nav("//home/main")
public class MainActivity extends NoToolbarActivity implements OrderListPresenter.OrderListView, VersionCheckPresenter.VersionCheckView {

    /**
     * The four presenters are assigned in onBeforeCreate; this activity implements the order-list
     * and version-check view interfaces.
     */
    @AutoLifePresenter
    UpDeviceInfoPresenter deviceTokenPresenter;

    @AutoLifePresenter
    VersionCheckPresenter versionPresenter;

    /**
     * Loads the technician title once, from initData.
     */
    @AutoLifePresenter
    GetTechTitlePresenter uploadPresenter;

    /**
     * Order-list presenter; it is refreshed on every resume, and its results arrive in showOrders.
     */
    @AutoLifePresenter
    OrderListPresenter sessionPresenter;

    /**
     * Menu items are looked up in initViews; each one opens a single route when clicked.
     */
    private MainMenuItem payMenuItem;

    private MainMenuItem orderMenuItem;

    private MainMenuItem settingMenuItem;

    private MainMenuItem rechargeMenuItem;

    private MainMenuItem bankMenuItem;

    /**
     * Logs the current user and department as JSON, then tags AnalyticsTracker with the mobile
     * number without country code, the user id and the shop id.
     */
    private void logUserInfo() {
        ZanLog.info(logTag, "current user " + JsonUtil.toJson(AccountApi.getInstance().getStore().getAccountOrEmpty().user));
        ZanLog.info(logTag, "current dept " + JsonUtil.toJson(AccountApi.getInstance().getStore().getDepartmentOrEmpty()));
        AnalyticsTracker.getInstance(this).setMobile(AccountApi.getInstance().getStore().getAccount().getMobileWithoutCountryCode());
        AnalyticsTracker.getInstance(this).setUserId(String.valueOf(AccountApi.getInstance().getStore().getYzUid()));
        AnalyticsTracker.getInstance(this).setShopId(String.valueOf(AccountApi.getInstance().getStore().getKdtId()));
    }

    private void subscribeDeviceTokenEvent() {
        // The subscription joins the activity's composite subscription. Any Placeholder event on
        // the bus retries the device-token upload, which covers a token that arrives after the
        // first attempt in initData.
        getCompositeSubscription().add(EventBus.getInstance().observeType(Placeholder.class).subscribe(new Action1<Placeholder>() {
            public void onEvent(Placeholder data) {
                uploadDeviceToken();
            }

            @Override
            public void call(Placeholder data) {
                onEvent(data);
            }
        }));
    }

    private void uploadDeviceToken() {
        ZanLog.info(logTag, "Device Token Data = " + AccountApi.getInstance()
                .getStore()
                .getDeviceToken());
        // Uploads only when a device token exists; TextUtils.isEmpty treats null as empty, so a
        // device without a token skips the call.
        if (!TextUtils.isEmpty(AccountApi.getInstance().getStore().getDeviceToken())) {
            deviceTokenPresenter.uploadDeviceInfo();
        }
    }

    private void checkVersion() {
        // The flag comes back as silent in onVersionChecked; this screen's handler does not read
        // it.
        versionPresenter.checkVersion(false);
    }

    @Override
    public void setLoading(boolean showLoading) {

    }

    @Override
    public void showOrders(List<OrderListEntity> orders, int totalCount, boolean success) {
        // A null list hides the badge; any non-null list, even an empty one, sets the badge to
        // totalCount.
        if (orders == null) {
            orderMenuItem.hideDot();
        } else {
            orderMenuItem.setDotNum(totalCount);
        }
    }

    @Override
    public void setHasMore(boolean hasMore) {

    }

    @Override
    public void showError() {

    }

    /**
     * Unlike SettingsActivity, this handler ignores silent and prompts on its own whenever a newer
     * version is found.
     */
    @Override
    public void onVersionChecked(boolean silent, VersionInfo versionInfo) {
        // Acts only for an aid of 21 with activate 0 and a download URL; any other response leaves
        // the stored new-version flag unchanged.
        if (versionInfo != null && versionInfo.aid == 21) {
            if (versionInfo.activate == 0 && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
                // 有新版本
                if (StringUtil.isNumeric(versionInfo.version) &&
                        Integer.parseInt(versionInfo.version) > AppHolder.getInstance().getVersionCode()) {
                    // Reached only after the numeric check passes, so parseInt never sees
                    // non-numeric text. For example, version "105" against installed code 104
                    // counts as new and sets the flag.
                    PreferenceStore.getInstance().saveAsync("HAS_NEW_VERSION", true);
                    //显示覆盖升级
                    if (versionInfo.forceUpdate == 1) {
                        // With forceUpdate 1, devices where SwipeCardUtil.isSupport is true get
                        // only a dialog whose one action dismisses it, with no download. Other
                        // devices get a forced DownloadLauncher.
                        if (SwipeCardUtil.isSupport()) {
                            DialogHelper.createTwoButtonDialog(getContext(),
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
                                    .setForce(true)
                                    .build()
                                    .launch();
                        }
                    } else {
                        // An optional update is shown at most once every two days: 2 * 24 * 3600 *
                        // 1000 = 172,800,000 ms, which still fits in an int. The last prompt time
                        // defaults to 0, so the first check always prompts.
                        long lastShowUpdateTime = PreferenceStore.getInstance().getOrDefault("update_app_time", Long.class, 0L);
                        //距离上次提示超过2天
                        if (System.currentTimeMillis() - lastShowUpdateTime > 2 * 24 * 3600 * 1000) {
                            // The timestamp is saved before launching, so the two-day window
                            // starts from this prompt whatever the user then does.
                            PreferenceStore.getInstance()
                                    .saveAsync("update_app_time", System.currentTimeMillis());

                            new DownloadLauncher.Builder(this)
                                    .setUrl(versionInfo.downloadUrl)
                                    .setTitle(getString(MainResources.Strings.update_title))
                                    .setMessage(TextUtils.isEmpty(versionInfo.desc) ?
                                            getString(MainResources.Strings.update_content) :
                                            versionInfo.desc)
                                    .setAppName(getString(MainResources.Strings.pos_app_name))
                                    .setDescription("")
                                    .setForce(false)
                                    .build()
                                    .launch();
                        }
                    }
                } else {
                    // Not newer, or not numeric: the flag is cleared, so SettingsActivity starts
                    // without its version dot.
                    PreferenceStore.getInstance().saveAsync("HAS_NEW_VERSION", false);

                }
            }
        }
    }

    @Override
    protected void onBeforeCreate() {
        // All four presenters are created here, ready for initData and onResume to call them.
        deviceTokenPresenter = new UpDeviceInfoPresenter();
        versionPresenter = new VersionCheckPresenter();
        uploadPresenter = new GetTechTitlePresenter();
        sessionPresenter = new OrderListPresenter(1);
    }

    @Override
    protected int getContainerLayoutId() {
        return MainResources.Layouts.main_activity_main;
    }

    @Override
    protected void initViews() {
        payMenuItem = ((MainMenuItem) getViewFinder()
                .findView(MainResources.Ids.main_menu_pay));
        orderMenuItem = ((MainMenuItem) getViewFinder()
                .findView(MainResources.Ids.main_menu_order));
        settingMenuItem = ((MainMenuItem) getViewFinder()
                .findView(MainResources.Ids.main_menu_setting));
        rechargeMenuItem = ((MainMenuItem) getViewFinder()
                .findView(MainResources.Ids.main_menu_recharge));

        bankMenuItem = (MainMenuItem) getViewFinder().findView(MainResources.Ids.main_menu_banka);


        // Each menu click navigates to its route and then calls overridePendingTransition. Android
        // applies that call to the transition just requested, so it must follow navigate.
        bindDebouncedClick(payMenuItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                new Navigator.Builder(MainActivity.this)
                        .build()
                        .navigate("//pay/gathering");
                MainActivity.this.overridePendingTransition
                        (MainResources.Anims.shrink_fade_in, MainResources.Anims.shrink_fade_out);
            }
        });
        bindDebouncedClick(orderMenuItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                new Navigator.Builder(MainActivity.this)
                        .build()
                        .navigate("//order/order_main");
                MainActivity.this.overridePendingTransition
                        (MainResources.Anims.shrink_fade_in, MainResources.Anims.shrink_fade_out);
            }
        });
        bindDebouncedClick(settingMenuItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                new Navigator.Builder(MainActivity.this)
                        .build()
                        .navigate("//setting/main");
                MainActivity.this.overridePendingTransition
                        (MainResources.Anims.shrink_fade_in, MainResources.Anims.shrink_fade_out);
            }
        });
        bindDebouncedClick(rechargeMenuItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                new Navigator.Builder(MainActivity.this)
                        .build()
                        .navigate("//banka/recharge_main");
                MainActivity.this.overridePendingTransition
                        (MainResources.Anims.shrink_fade_in, MainResources.Anims.shrink_fade_out);
            }
        });

        bindDebouncedClick(bankMenuItem, new Action1<Object>() {
            @Override
            public void call(Object o) {
                new Navigator.Builder(MainActivity.this)
                        .build()
                        .navigate("//banka/main");
                MainActivity.this.overridePendingTransition
                        (MainResources.Anims.shrink_fade_in, MainResources.Anims.shrink_fade_out);
            }
        });

    }

    @Override
    protected void initData() {
        CacheHolder.getInstance().clearAll();
        checkVersion();
        // The device token is tried once directly here, and the event subscription that follows
        // catches a token that arrives later.
        uploadDeviceToken();
        //等待设备token返回
        subscribeDeviceTokenEvent();

        //上传技师职称
        uploadPresenter.loadTechTitle();

        logUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the order badge updates on return from other screens;
        // PrintHelper.uploadSwipeCard also runs each time.
        sessionPresenter.refresh();
        PrintHelper.uploadSwipeCard();
    }
}
