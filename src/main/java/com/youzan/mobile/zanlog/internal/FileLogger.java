/*
 * Writes log lines to a single file, opening it in append mode for every message and creating its
 * folder on demand; getLogs gives the file's path.
 */
package com.youzan.mobile.zanlog.internal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each message as one line to the log file.
 */
public class FileLogger {

    /**
     * Indexed by android.util.Log priority: 2 (VERBOSE) gives 'V' up to 7 (ASSERT) giving 'A'; the
     * first two slots and anything out of range print '?'.
     */
    private static final String LEVELS = "??VDIWEA";

    private final File logFile;
    private final SimpleDateFormat timeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    FileLogger(File logFile) {
        this.logFile = logFile;
    }

    /**
     * Synchronized so lines from different threads don't interleave and the shared
     * SimpleDateFormat is used by one thread at a time.
     */
    public synchronized void log(int type, String tag, String msg) {
        File dir = logFile.getParentFile();
        // If the folder is missing and cannot be made, the message is dropped silently.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        char level = type >= 0 && type < LEVELS.length() ? LEVELS.charAt(type) : '?';
        try (Writer writer = new FileWriter(logFile, true)) {
            // Line shape: time to the millisecond, space, level letter, slash, tag, colon,
            // message; e.g. type 4 and tag "Net" give "<time> I/Net: msg".
            writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // Logging must never break the caller.
        }
    }

    /**
     * The path of the log file.
     */
    public String getLogs() {
        return logFile.getAbsolutePath();
    }
}
