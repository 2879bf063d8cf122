/*
 * Swaps the store's custom technician title in for the default name inside a string. The string is
 * returned as is when the store has no title.
 */
package com.youzan.meiye.common.utils;

import android.text.TextUtils;

import com.youzan.meiye.accountapi.AccountApi;
import com.youzan.meiye.accountapi.model.DepartmentInfo;
import com.youzan.meiye.base.AppHolder;
import com.youzan.meiye.common.R;

import java.util.regex.Matcher;

public class TechTitleUtil {
    
    public static String replaceTechTitle(String str){
        DepartmentInfo info = AccountApi.getInstance().getStore().getDepartmentOrEmpty();
        if (info.techTitle != null && !TextUtils.isEmpty(info.techTitle)) {
            // quoteReplacement makes any $ or \ in the custom title literal, so a title like "A$1"
            // is inserted as typed rather than read as a group reference.
            return str.replaceAll(AppHolder.getInstance().getString(R.string.tech_default_name), Matcher.quoteReplacement(info.techTitle));
        }else{
            return str;
        }
    }
}
