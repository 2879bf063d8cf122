/*
 * Login screen: it checks the typed mobile and password, sends them through LoginPresenter, and on
 * success asks ShopListPresenter for the shops. With a non-empty list it opens SelectShopActivity
 * and finishes itself. The login button is enabled only while both fields hold non-blank text,
 * driven by combined RxBinding text streams. Password and account errors show a dialog leading to
 * the forgot-password web page, and each failure path clears the stored account data. Both
 * presenters are created in onBeforeCreate.
 */
package com.youzan.meiye.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.youzan.meiye.account.R;
import com.youzan.meiye.account.presenter.LoginPresenter;
import com.youzan.meiye.account.presenter.LoginPresenter.LoginView;
import com.youzan.meiye.account.presenter.ShopListPresenter;
import com.youzan.meiye.account.presenter.ShopListPresenter.ShopListView;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.ShopInfo;
import com.youzan.meiye.base.annotations.AutoLifePresenter;
import com.youzan.meiye.base.annotations.AutoLifePresenterClass;
import com.youzan.meiye.base.utils.StringUtil;
import com.youzan.meiye.common.base.NoToolbarActivity;
import com.youzan.meiye.common.data.PreferenceStore;
import com.youzan.meiye.common.web.ZanWebViewActivity;
import com.youzan.meiye.ui.common.DialogHelper;
import com.youzan.meiye.ui.common.ToastHelper;
import com.youzan.meiye.ui.inputwidget.edittext.ClearableEditText;
import com.youzan.mobile.zanlog.ZanLog;
import com.youzan.router.annotation.Nav;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.functions.Func2;
import rx.Observable;
import rx.Subscription;

/**
 * 用户登录界面
 */
@Nav("//account/login")
@AutoLifePresenterClass
public class LoginActivity extends NoToolbarActivity implements View.OnClickListener,
        ShopListView, LoginView {
    @AutoLifePresenter
    LoginPresenter loginPresenter;
    @AutoLifePresenter
    ShopListPresenter shopListPresenter;
    private ClearableEditText accountEdit;
    private EditText passwordEdit ;
    private TextInputLayout accountWrapper;
    private TextInputLayout passwordWrapper;
    private View loginButton ;

    /**
     * These mirror the latest field text as seen by the text-change stream; attemptLogin reads the
     * fields directly instead.
     */
    private String account;
    private String password;

    @Override
    protected void onBeforeCreate() {
        loginPresenter = new LoginPresenter();
        shopListPresenter = new ShopListPresenter();
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.account_activity_login;
    }

    @Override
    protected void initData() {}

    @Override
    protected void initViews() {
        accountEdit = (ClearableEditText)getViewFinder().findView(R.id.account_cet);
        passwordEdit = (EditText)getViewFinder().findView(R.id.pwd_et);
        accountWrapper = (TextInputLayout)getViewFinder().findView(R.id.account_wrapper);
        passwordWrapper = (TextInputLayout)getViewFinder().findView(R.id.password_wrapper);
        loginButton = getViewFinder().findView(R.id.login_button);

        //忘记密码
        getViewFinder().findViewWithClick(R.id.login_password_forget, this);
        bindDebouncedClick(loginButton, new Action1() {
            @Override
            public void call(Object o) {
                attemptLogin();
            }
        });

        // Prefills the account field with the stored mobile, if one is returned.
        String mobile = AccountApi.getInstance().getStore().getAccountOrEmpty().getMobileWithoutCountryCode();
        if (mobile != null)
            accountEdit.setText(mobile);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Pressing Done on the password keyboard runs the same checks as the button and
                // hides the keyboard. Returning false leaves the default editor action handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    InputMethodManager imm = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // textChanges emits the current text on subscribe, so combineLatest produces a first value
        // right away and the button state is correct from the start. For example, an empty
        // password field gives false and disables the button.
        Observable accountObservable = com.jakewharton.rxbinding.widget.RxTextView.textChanges(accountEdit);
        Observable passwordObservable = com.jakewharton.rxbinding.widget.RxTextView.textChanges(passwordEdit);
        Observable combineObservable = Observable.combineLatest(accountObservable, passwordObservable, new Func2<CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence account, CharSequence password) {
                LoginActivity.this.account = account.toString();
                LoginActivity.this.password = password.toString();
                // Both fields must be non-blank; account "13800000000" with an empty password
                // yields false.
                return StringUtil.isNotBlank(LoginActivity.this.account)
                		&& StringUtil.isNotBlank(LoginActivity.this.password);
            }
        });
        Subscription subscription = combineObservable.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                setButtonEnabled((boolean)o);
            }

            private void setButtonEnabled(boolean enabled) {
                loginButton.setEnabled(enabled);
            }
        });
        // Registered with the activity's composite subscription rather than kept in a field.
        getCompositeSubscription().add(subscription);
    }

    private void login(String account, String password) {
        loginPresenter.login(account, password);
    }

    private void openForgotPassword() {
        Bundle bundle = new Bundle();
        bundle.putString("WEB_VIEW_URL", "https://wap.store.example/v2/buyer/auth/changepassword?kdtfrom=wsc");
        bundle.putString("WEB_VIEW_TITLE", getString(R.string.login_password_forget));
        openActivity(ZanWebViewActivity.class, bundle);
    }

    private void attemptLogin() {
        // Values are trimmed here, so surrounding spaces are neither validated nor sent.
        String mobile = accountEdit.getEditableText().toString().trim();
        String pwd = passwordEdit.getEditableText().toString().trim();

        // Checks run in order and stop at the first failure, which gets a toast and focus: empty
        // mobile, then a mobile that StringUtil.containsPattern rejects, then an empty password.
        if (TextUtils.isEmpty(mobile)) {
            ToastHelper.showToast(R.string.phone_empty);
            accountEdit.requestFocus();
            return;
        } else if (!StringUtil.containsPattern(mobile)) {
            ToastHelper.showToast(R.string.phone_error);
            accountEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastHelper.showToast(R.string.passwd_empty);
            passwordEdit.requestFocus();
            return;
        }

        login(mobile, pwd);
    }

    private void clearAccountData() {
        PreferenceStore.getInstance().clearAccount();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_password_forget) {
            openForgotPassword();
        }
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        // Only whether the token is blank is logged, not the token itself.
        ZanLog.info("LoginActivity", "loginFinish accessToken is null? %b", StringUtil.isBlank(accountInfo.token));
   	    // Login alone does not leave this screen; the shop-list result drives the next step
   	    // through showShopList.
   	    shopListPresenter.loadShopList();
        // Resets both wrappers' error text.
        passwordWrapper.setError("");
        accountWrapper.setError("");
    }

    @Override
    public void showAccountError(boolean isPasswordError) {
        int resId;
        if (isPasswordError) {
            resId = R.string.passwd_error;
        } else {
            resId = R.string.account_error;
        }

        // The positive button opens the forgot-password page; the other button has no listener.
        DialogHelper.createTwoButtonDialog(getContext(), getString(R.string.tip),
                getString(resId), getString(R.string.account_find_passwd), getString(R.string.known),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openForgotPassword();
                    }
                }, null, true);
        // The stored account data is cleared whichever button the user picks.
        clearAccountData();
    }

    @Override
    public void showShopList(ArrayList<ShopInfo> shopInfos) {
        // Only a non-empty list moves on; null or empty keeps the user here with a toast.
        if (shopInfos != null && shopInfos.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("EXTRA_DATA", shopInfos);
            openActivity(SelectShopActivity.class, bundle);
            ZanLog.info("LoginActivity", "getShopListSuccess ready go select shop");
            // Finishing removes this screen from the back stack; SelectShopActivity returns to
            // login by navigating to it anew.
            finish();
        } else {
            ZanLog.info("LoginActivity", "getShopListSuccess: no shop");
            ToastHelper.showToast(R.string.shop_null_tips);
        }
    }

    public void onOfflineChanged(boolean isOfflineAccess) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onLoginFailure() {
        clearAccountData();
        passwordWrapper.setError("");
        accountWrapper.setError("");
    }

    @Override
    public void showLoadError() {
        // A failed shop-list load leaves the user on this screen with the account data cleared.
        clearAccountData();
    }
}
