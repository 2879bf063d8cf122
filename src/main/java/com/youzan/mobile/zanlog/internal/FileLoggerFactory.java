/*
 * Builds a FileLogger for the file named in a LogConfig.
 */
package com.youzan.mobile.zanlog.internal;

public class FileLoggerFactory {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private LogConfig config;

        public Builder config(LogConfig config) {
            this.config = config;
            return this;
        }

        /**
         * config must be set before build, since its logFile is read directly here.
         */
        public FileLogger build() {
            return new FileLogger(config.logFile);
        }
    }
}
