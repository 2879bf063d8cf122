/*
 * Works out where the file logger writes from a context, through a Builder whose context must be
 * set before build.
 */
package com.youzan.mobile.zanlog.internal;

import android.content.Context;

import java.io.File;

/**
 * Where the file logger writes: zanlog/zanlog.log under the app's files folder.
 */
public class LogConfig {

    final File logFile;

    private LogConfig(Builder builder) {
        // Only the path is computed here; the zanlog folder is created by FileLogger on its first
        // write.
        logFile = new File(new File(builder.context.getFilesDir(), "zanlog"), "zanlog.log");
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
