/*
 * Client for the session endpoints. Each call builds its parameters into a JSON string, sends it
 * through the Retrofit AccountService and composes the reply with ResponseTransformer. Login and
 * shop binding write the returned account and a new token into the shared AccountStore as each
 * result passes through, so the store changes only once the Observable is subscribed and emits.
 * refreshToken first reads the store to decide whether any request is needed.
 */
package com.youzan.meiye.accountapi.remote;

import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.AccountStore;
import com.youzan.meiye.accountapi.service.AccountService;
import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.MeiyeToken;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.device.DeviceInfo2;
import com.youzan.meiye.base.network.ServiceFactory;
import com.youzan.meiye.base.network.mapper.ResponseTransformer;
import com.youzan.meiye.base.utils.JsonUtil;
import com.youzan.meiye.base.utils.crypto.PasswordEncryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Completable;
import rx.Observable;
import rx.functions.Action1;

public class AccountRemote extends BaseRemote {

    private AccountService service;
    private AccountStore store;

    public AccountRemote(AccountStore accountStore) {
        this.store = accountStore;
        this.service = ServiceFactory.createService(AccountService.class, "https://shop.example/");
    }

    public Observable<String> logout() {
        return service.logout().compose(new ResponseTransformer());
    }


    /**
     * The password is encrypted before it joins the parameters. replaceAccount discards any
     * previously stored account, and the token's save time is taken when the result arrives.
     */
    public Observable<AccountInfo> loginByPassword(String phoneNumber, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phoneNumber);
        params.put("password", PasswordEncryptor.encrypt(password));
        params.put("deviceType", DeviceInfo2.getInstance().getDeviceType());
        params.put("deviceId", DeviceInfo2.getInstance().getOsName());

        String json = JsonUtil.toJson(params);
        return service.loginByPassword(json).compose(new ResponseTransformer())
                .doOnNext(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo accountInfo) {
                        store.replaceAccount(accountInfo);
                        MeiyeToken token = new MeiyeToken(accountInfo.token, accountInfo.expirationTime, System.currentTimeMillis());
                        store.saveToken(token);
                    }
                });
    }

    /**
     * A departmentId of 0 leaves deptId out of the request. Unlike login, the reply is merged
     * through saveAccount, so a stored account keeps everything except its department, role and
     * shop ids.
     */
    public Observable<AccountInfo> bindShop(long kdtId, long departmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("kdtId", kdtId);
        if (departmentId != 0) {
            params.put("deptId", departmentId);
        }
        params.put("deviceType", DeviceInfo2.getInstance().getDeviceType());
        params.put("deviceId", DeviceInfo2.getInstance().getOsName());
        // The device token is an empty string when none has been saved.
        params.put("deviceToken", AccountApi.getInstance().getStore().getDeviceToken());
        String json = JsonUtil.toJson(params);
        return service.bindShop(json).compose(new ResponseTransformer()).doOnNext(new Action1<AccountInfo>() {
            @Override
            public void call(AccountInfo accountInfo) {
                store.saveAccount(accountInfo);
                MeiyeToken token = new MeiyeToken(accountInfo.token, accountInfo.expirationTime, System.currentTimeMillis());
                store.saveToken(token);
            }
        });
    }

    public Observable<Object> uploadDeviceToken() {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceType", DeviceInfo2.getInstance().getDeviceType());
        params.put("deviceId", DeviceInfo2.getInstance().getOsName());
        params.put("deviceToken", AccountApi.getInstance().getStore().getDeviceToken());

        return service.uploadPushInfo(JsonUtil.toJson(params)).compose(new ResponseTransformer());
    }

    public Observable<Object> checkSession() {
        return service.checkSession().compose(new ResponseTransformer());
    }

    /**
     * The check runs when this method is called, not on subscription. Example: a token saved two
     * days ago is 172,800,000 ms old, below the 259,200,000 ms limit, so an already completed
     * Completable is returned and no request is sent; a missing token is skipped the same way.
     * After a successful refresh, updateToken resets the save time, which restarts the window.
     */
    public Completable refreshToken() {
        // refresh at most once every three days
        if (TextUtils.isEmpty(store.getToken()) || System.currentTimeMillis() - store.getTokenSaveTime() < 259200000L) {
            return Completable.complete();
        }
        return service.refreshToken().compose(new ResponseTransformer()).doOnNext(new Action1<String>() {
            @Override
            public void call(String s) {
                store.updateToken(s);
            }
        }).toCompletable();
    }

    public Observable<ArrayList<ShopInfo>> getShopList() {
        return service.getShopList().compose(new ResponseTransformer());
    }
}
