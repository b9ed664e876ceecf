// Stand-in for the com.logger.core logging library (not served by a registry): its settings.
package com.logger.core;

import android.util.Log;

public final class LogConfig {
    final int logLevel;
    final String tag;
    final boolean showThreadInfo;

    private LogConfig(LogConfigBuilder builder) {
        logLevel = builder.logLevel;
        tag = builder.tag;
        showThreadInfo = builder.showThreadInfo;
    }

    public static final class LogConfigBuilder {
        private int logLevel = Log.VERBOSE;
        private String tag = "Logger";
        private boolean showThreadInfo;

        /** The lowest android.util.Log priority that is written. */
        public LogConfigBuilder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public LogConfigBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public LogConfigBuilder showThreadInfo() {
            this.showThreadInfo = true;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
