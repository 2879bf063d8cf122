/*
 * Keeps the signed-in account, department, session token and device token in a private
 * SharedPreferences file, and caches each one in a field. Getters go through ensureLoaded, which
 * reads from preferences only while the cached field is empty. Setters update the field and then
 * persist through save, where null removes the key and objects are stored as Gson JSON. Account
 * and department changes are also pushed to LiveData, which the constructor seeds from whatever
 * was persisted.
 */
package com.youzan.meiye.accountapi;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.youzan.meiye.accountapi.model.AccountInfo;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.accountapi.model.MeiyeToken;

public class AccountStore {

    private static final String TOKEN_SP_KEY = "token_sp_key";
    private static final String ACCOUNT_SP_KEY = "account_sp_key";
    private static final String DEVICE_TOKEN_SP_KEY = "device_token";
    private static final String DEPARTMENT_SP_KEY = "department_sp_key";

    private MutableLiveData<AccountInfo> accountLiveData = new MutableLiveData<>();
    private MutableLiveData<DepartmentInfo> departmentLiveData = new MutableLiveData<>();
    private SharedPreferences preferences;
    private Gson gson = new Gson();
    private MeiyeToken token;
    private DepartmentInfo department;
    private AccountInfo account;
    private String deviceToken;

    AccountStore(Context context) {
        preferences = context.getSharedPreferences("meiye_account_sp", Context.MODE_PRIVATE);
        loadFromPrefs();
    }

    /**
     * Returns null when the key was never stored, so callers can tell absence from a default such
     * as 0 or false. Boxed primitives and String use the matching typed getter; any other class is
     * parsed from the JSON string that save wrote.
     */
    @SuppressWarnings("unchecked")
    private <T> T read(@NonNull String key, @NonNull Class<T> classOfT) {
        if (!preferences.contains(key)) {
            return null;
        } else if (classOfT == Integer.class) {
            return (T) Integer.valueOf(preferences.getInt(key, 0));
        } else if (classOfT == Long.class) {
            return (T) Long.valueOf(preferences.getLong(key, 0));
        } else if (classOfT == Float.class) {
            return (T) Float.valueOf(preferences.getFloat(key, 0));
        } else if (classOfT == Boolean.class) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, false));
        } else if (classOfT == String.class) {
            return (T) preferences.getString(key, null);
        } else {
            return gson.fromJson(preferences.getString(key, null), classOfT);
        }
    }

    /**
     * apply writes in the background, so getters rely on the cached fields rather than on this
     * write. Removing the key on null is what makes a later read return null after clearToken or
     * clearDepartment.
     */
    private void save(String key, Object value) {
        SharedPreferences.Editor edit = preferences.edit();
        if (value == null) {
            edit.remove(key);
        } else if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else {
            edit.putString(key, gson.toJson(value));
        }
        edit.apply();
    }

    /**
     * Reports whether a value is available for the key, reading preferences only when the cached
     * field is empty, so a stored value is read at most once until it is cleared. Keys it does not
     * handle report true.
     */
    private boolean ensureLoaded(String key) {
        if (ACCOUNT_SP_KEY.equals(key)) {
            if (account == null) {
                account = read(key, AccountInfo.class);
            }
            return account != null;
        } else if (TOKEN_SP_KEY.equals(key)) {
            if (token == null) {
                token = read(TOKEN_SP_KEY, MeiyeToken.class);
            }
            return token != null;
        } else if (DEPARTMENT_SP_KEY.equals(key)) {
            if (department == null) {
                department = read(DEPARTMENT_SP_KEY, DepartmentInfo.class);
            }
            return department != null;
        } else if (DEVICE_TOKEN_SP_KEY.equals(key)) {
            // An empty cached device token counts as missing, not just null, so it is read again
            // from preferences on every call.
            if (TextUtils.isEmpty(deviceToken)) {
                deviceToken = read(DEVICE_TOKEN_SP_KEY, String.class);
            }
            return !TextUtils.isEmpty(deviceToken);
        }
        return true;
    }

    /**
     * Uses postValue because the constructor may run off the main thread; the getters also fill
     * the cached fields as a side effect.
     */
    private void loadFromPrefs() {
        DepartmentInfo department = getDepartment();
        if (department != null) {
            departmentLiveData.postValue(department);
        }
        AccountInfo account = getAccount();
        if (account != null) {
            accountLiveData.postValue(account);
        }
    }

    private void clearDepartment() {
        department = null;
        // Passing null also sets the department LiveData to null and removes the stored key.
        saveDepartment(null);
    }

    public void clearToken() {
        token = null;
        saveToken(null);
    }

    public MutableLiveData<DepartmentInfo> getDepartmentLiveData() {
        return departmentLiveData;
    }

    /**
     * With no stored account, the new one is kept whole. Otherwise only the department, role and
     * shop ids are copied onto the stored account and its other fields survive. setValue requires
     * the main thread.
     */
    public void saveAccount(AccountInfo account) {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            this.account = account;
        } else {
            // keep token
            this.account.deptId = account.deptId;
            this.account.roleId = account.roleId;
            this.account.kdtId = account.kdtId;
        }

        accountLiveData.setValue(this.account);

        save(ACCOUNT_SP_KEY, this.account);
    }

    public void saveDepartment(DepartmentInfo department) {
        this.department = department;
        departmentLiveData.setValue(this.department);
        save(DEPARTMENT_SP_KEY, this.department);
    }

    /**
     * Unlike account and department, token changes are not published to LiveData.
     */
    public void saveToken(MeiyeToken token) {
        this.token = token;
        save(TOKEN_SP_KEY, token);
    }

    public void saveDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        save(DEVICE_TOKEN_SP_KEY, deviceToken);
    }

    public String getToken() {
        // Returns an empty string rather than null when no token is stored; AccountApi.hasToken
        // treats that as having no token.
        if (!ensureLoaded(TOKEN_SP_KEY)) {
            return "";
        }
        return token.token;
    }

    /**
     * Replaces the stored account entirely, whereas saveAccount merges ids into an existing one.
     */
    public void replaceAccount(AccountInfo account) {
        this.account = account;

        accountLiveData.setValue(account);

        save(ACCOUNT_SP_KEY, account);
    }

    public void updateToken(String token) {
        // Without a stored token, a new one is created with expiration time 0. Either way only the
        // token string and save time change, so an existing expiration time is kept.
        if (!ensureLoaded(TOKEN_SP_KEY)) {
            this.token = new MeiyeToken(token, 0, System.currentTimeMillis());
        }
        this.token.token = token;
        this.token.lastSaveTime = System.currentTimeMillis();
        save(TOKEN_SP_KEY, this.token);
    }

    public boolean hasDepartment() {
        return getDepartment() != null;
    }

    /**
     * Returns 0 when no account is stored; DepartmentRemote.fetchDepartment sends this value
     * unchanged.
     */
    public long getDeptId() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return 0L;
        }
        return account.deptId;
    }

    public long getKdtId() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return 0L;
        }
        return account.kdtId;
    }

    public AccountInfo getAccount() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return null;
        }
        return account;
    }

    /**
     * The empty AccountInfo is neither cached nor saved, so the next call still finds no account.
     */
    public AccountInfo getAccountOrEmpty() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return new AccountInfo();
        }
        return account;
    }

    public String getUserAccount() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return "";
        }
        return account.user.account;
    }

    public String getUserNickName() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return "";
        }
        return account.user.nickName;
    }

    public String getYzUid() {
        if (!ensureLoaded(ACCOUNT_SP_KEY)) {
            return "";
        }
        return String.valueOf(account.yzUid);
    }


    public DepartmentInfo getDepartment() {
        if (!ensureLoaded(DEPARTMENT_SP_KEY)) {
            return null;
        }
        return department;
    }

    public DepartmentInfo getDepartmentOrEmpty() {
        if (!ensureLoaded(DEPARTMENT_SP_KEY)) {
            return new DepartmentInfo();
        }
        return department;
    }

    /**
     * AccountRemote.refreshToken compares against this time to decide whether a refresh is due; it
     * is 0 when no token is stored.
     */
    public long getTokenSaveTime() {
        if (!ensureLoaded(TOKEN_SP_KEY)) {
            return 0L;
        }
        return token.lastSaveTime;
    }

    public String getDeviceToken() {
        if (!ensureLoaded(DEVICE_TOKEN_SP_KEY)) {
            return "";
        }
        return deviceToken;
    }

    /**
     * Drops only the token and the department; the account and device token stay cached and
     * stored.
     */
    public void clear() {
        clearToken();
        clearDepartment();
    }
}
