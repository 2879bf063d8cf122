/*
 * Builds log file paths in an EMVLog directory on external storage, creating the directory when it
 * is missing.
 */
package com.landicorp.pbocengine.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFiles {
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @SuppressLint("SimpleDateFormat")
    public static String createLogFilePath() {
        File logDir = new File(getSdCardPath() + File.separator + "EMVLog");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        // The name is the current local time to the second plus .log, so two calls in the same
        // second return the same path; the file itself is not created here.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuilder sb = new StringBuilder();
        sb.append(logDir);
        sb.append(File.separator);
        sb.append(sdf.format(new Date()));
        sb.append(".log");

        return sb.toString();
    }
}
