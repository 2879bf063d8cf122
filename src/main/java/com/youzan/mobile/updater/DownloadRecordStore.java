/*
 * Reads per-download flags from one private preferences file through a lazily created shared
 * instance, keying each entry by download id.
 */
package com.youzan.mobile.updater;

import android.content.Context;
import android.content.SharedPreferences;

public class DownloadRecordStore {

    static final String KEY_DOWNLOAD_RECORD_PREF_FILE = "com.youzan.mobile.updater.KEY_DOWNLOAD_RECORD_PREF_FILE";

    static final String KEY_DOWNLOAD_RECORD_PREFIX = "com.youzan.mobile.updater.KEY_DOWNLOAD_RECORD_PREFIX";

    private SharedPreferences prefs;

    private DownloadRecordStore(Context context) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences(KEY_DOWNLOAD_RECORD_PREF_FILE,
                        Context.MODE_PRIVATE);
    }

    private static DownloadRecordStore instance;

    /**
     * The context passed on the first call creates the instance, and later contexts are ignored.
     */
    public static DownloadRecordStore getInstance(Context context) {
        if (null == instance) {
            instance = new DownloadRecordStore(context);
        }
        return instance;
    }

    private String keyFor(long id) {
        return KEY_DOWNLOAD_RECORD_PREFIX + "@" + id;
    }

    /**
     * When no entry exists for the id, this yields true.
     */
    public boolean isRecorded(long id) {
        return prefs.getBoolean(keyFor(id), true);
    }

}
