/*
 * Wraps one SharedPreferences file as a typed key-value store. Writes go through one type dispatch
 * that maps null to removal, primitives and strings to native entries and any other object to Gson
 * JSON, and reads match the requested class back against that. A lazily built singleton uses the
 * app's default preferences file, while createNamed opens separate files. Grouped key lists let
 * callers wipe account or shop data in one call, and clearAll also clears the account API store.
 */
package com.youzan.meiye.common.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.base.AppHolder;

/**
 * 用来存取轻量的键值对数据, 使用SharedPreferences为后端存储.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    /**
     * Keys removed by clearAccount; each entry is deleted, not overwritten with an empty value.
     */
    private static final String[] accountKeys = {
            "account_info", "last_grant_auth_account"
    };

    private static final String[] shopKeys = {
            "shop_info", "shop_setting", "order_info", "shop_valid_info"
    };

    /**
     * Empty list, so clearNoKeys removes nothing.
     */
    private static final String[] noKeys = {
    };

    /**
     * Not iterated by any clear method here, so none of them remove these keys directly.
     */
    private static final String[] globalKeys = {
            "device_token", "region_data", "last_show_guide_version", "last_export_email",
            "last_check_notification_timr", "swipecard_status", "tongdun_token",
            "update_app_time", "last_account"
    };

    private static PreferenceStore instance;

    /**
     * Builds the shared instance on first call from the default preferences of the context held by
     * AppHolder; later calls return the same object.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = PreferenceStore.create(AppHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore create(Context context) {
        return new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Opens a private preferences file by name, separate from the default file used by
     * getInstance.
     */
    public static PreferenceStore createNamed(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @SuppressLint("CommitPrefEdits")
    private void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, gson.toJson(value));
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(@NonNull String key, @NonNull Class<T> type) {
        // Absent keys return null rather than the 0 or false defaults below, so callers can tell a
        // missing key from a stored zero.
        if (!prefs.contains(key)) {
            return null;
        }

        // Wrapper types are read natively; any other class parses the stored string with Gson.
        // Reading with a different type than was written throws, e.g. an Integer entry read with
        // Long.class gives ClassCastException, and a plain string read as an object can give
        // JsonSyntaxException.
        return type == Integer.class
                ? (T) Integer.valueOf(prefs.getInt(key, 0))
                : type == Long.class
                ? (T) Long.valueOf(prefs.getLong(key, 0))
                : type == Float.class
                ? (T) Float.valueOf(prefs.getFloat(key, 0f))
                : type == Boolean.class
                ? (T) Boolean.valueOf(prefs.getBoolean(key, false))
                : type == String.class
                ? (T) prefs.getString(key, null)
                : gson.fromJson(prefs.getString(key, null), type);
    }

    /**
     * Returns defaultValue when the key is missing, when Gson yields null, or when the read throws
     * JsonSyntaxException or ClassCastException; both exceptions are swallowed.
     */
    public <T> T getOrDefault(@NonNull String key, @NonNull Class<T> type, @Nullable T defaultValue) {
        T result = null;
        try {
            result = get(key, type);
        } catch (JsonSyntaxException | ClassCastException e) {
        }
        if (result != null) {
            return result;
        } else {
            return defaultValue;
        }
    }

    @Nullable
    public String getString(@NonNull String key) {
        return get(key, String.class);
    }

    @SuppressLint("CommitPrefEdits")
    public boolean commit(@NonNull String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        putValue(editor, key, value);
        return editor.commit();
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    @SuppressLint("CommitPrefEdits")
    public void saveAsync(@NonNull String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        putValue(editor, key, value);
        editor.apply();
    }

    public void clearAccount() {
        for (String key : accountKeys) {
            saveAsync(key, null);
        }
    }

    public void clearShop() {
        for (String key : shopKeys) {
            saveAsync(key, null);
        }
    }

    public void clearNoKeys() {
        for (String key : noKeys) {
            saveAsync(key, null);
        }
    }

    /**
     * Clears the account API store first, then the three key groups; keys in globalKeys are not
     * removed here.
     */
    public void clearAll() {
        AccountApi.getInstance().getStore().clear();

        clearNoKeys();
        clearShop();
        clearAccount();
    }
}
