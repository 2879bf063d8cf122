/*
 * Keeps card-swipe payment results in a dedicated preferences file, one JSON entry per order
 * number, through PreferenceStore. Lookups parse an entry back into a SwipeCardResult, and
 * getNotUploaded scans every key for results not yet marked uploaded. Both save methods are
 * synchronized on the class so their read-then-write check cannot interleave with another save,
 * and neither lets a stored success be replaced by a failure.
 */
package com.youzan.meiye.common.data;

import com.youzan.meiye.base.AppHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwipeCardHistory {

    private static PreferenceStore store;

    /**
     * Opened lazily on first use with the application context held by AppHolder.
     */
    private static PreferenceStore getStore() {
        if (store == null) {
            synchronized (SwipeCardHistory.class) {
                if (store == null) {
                    store = PreferenceStore.createNamed(AppHolder.getInstance().getContext(),
                            "swiper_card_history_file_name");
                }
            }
        }
        return store;
    }

    public static SwipeCardResult get(String orderNo) {
        return getStore().get(orderNo, SwipeCardResult.class);
    }

    /**
     * Treats every key in the file as an order number holding result JSON and parses each through
     * get, so a malformed entry throws out of this method. An empty file yields an immutable empty
     * list.
     */
    public static List<SwipeCardResult> getNotUploaded() {
        final Map<String, ?> raw = getStore().getPreferences().getAll();
        final List<SwipeCardResult> results;
        if (raw == null || raw.isEmpty()) {
            results = Collections.emptyList();
        } else {
            Set<String> keys = raw.keySet();
            results = new ArrayList<>();
            for (String k : keys) {
                SwipeCardResult swipeCardResult = get(k);
                if (swipeCardResult != null && !swipeCardResult.isUpload()) {
                    results.add(swipeCardResult);
                }
            }
        }
        return results;
    }

    /**
     * Refuses the write once the stored entry for that order number is a success, even if the new
     * result is also a success; otherwise it overwrites. Null input returns false.
     */
    public static synchronized boolean saveResult(SwipeCardResult result) {
        if (result != null) {
            String orderNo = result.getOrderNo();
            SwipeCardResult swipeCardResult = get(orderNo);
            if (swipeCardResult != null && swipeCardResult.isSuccess()) {
                return false;
            }
            return getStore().commit(result.getOrderNo(), result);
        }
        return false;
    }

    /**
     * Writes when no entry exists or the success flag is unchanged; when the flags differ, only a
     * success may replace a stored failure. E.g. stored success with a newer failure: nothing is
     * written and false is returned.
     */
    public static synchronized boolean saveUpdate(SwipeCardResult newer) {
        if (newer != null) {
            SwipeCardResult old = get(newer.getOrderNo());
            if (old == null) {
                return getStore().commit(newer.getOrderNo(), newer);
            } else {
                if (old.isSuccess() == newer.isSuccess()) {
                    return getStore().commit(newer.getOrderNo(), newer);
                } else {
                    //只允许成功的结果覆盖失败的
                    if (newer.isSuccess()) {
                        return getStore().commit(newer.getOrderNo(), newer);
                    }
                }
            }
        }
        return false;
    }

}
