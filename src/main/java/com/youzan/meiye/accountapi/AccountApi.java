/*
 * Eagerly built singleton that gives one AccountStore, backed by the application context, to both
 * remote clients, so every network result lands in the same cached state. Login is judged from
 * that store: a non-empty token string plus a stored department.
 */
package com.youzan.meiye.accountapi;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.meiye.accountapi.remote.AccountRemote;
import com.youzan.meiye.accountapi.remote.DepartmentRemote;
import com.youzan.meiye.base.AppHolder;

public final class AccountApi {

    public static AccountApi getInstance() {
        return instance;
    }

    private static final AccountApi instance = new AccountApi();

    private Context context;
    private AccountStore store;
    private AccountRemote accountRemote;
    private DepartmentRemote departmentRemote;

    /**
     * Runs during class initialization, so AppHolder must already hold a context the first time
     * AccountApi is touched.
     */
    private AccountApi() {
        context = AppHolder.getInstance().getContext().getApplicationContext();
        store = new AccountStore(context);
        initRemotes();
    }

    private void initRemotes() {
        accountRemote = new AccountRemote(store);
        departmentRemote = new DepartmentRemote(store);
    }

    public AccountStore getStore() {
        return store;
    }

    public boolean isLoggedIn() {
        return hasToken() && store.hasDepartment();
    }
    public boolean hasToken() {
        return !TextUtils.isEmpty(store.getToken());
    }

    public AccountRemote getAccountRemote() {
        return accountRemote;
    }

    public DepartmentRemote getDepartmentRemote() {
        return departmentRemote;
    }
}
