package com.youzan.hotpatch.utils;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Copies src to dst; a failure is logged and leaves dst missing or partial.
     */
    public static void copyFile(String src, String dst) {
        try {
            SharePatchFileUtil.copyFileUsingStream(new File(src), new File(dst));
        } catch (IOException e) {
            TinkerLog.e("FileUtils", "copy %s to %s failed: %s", src, dst, e);
        }
    }
}
