// Stand-in for the com.logger.core logging library (not served by a registry): writes through its
// adapter with the configured tag and level, with the thread name when showThreadInfo is set.
package com.logger.core;

import android.util.Log;

import com.logger.core.adapter.DefaultLogAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static LogConfig config = new LogConfig.LogConfigBuilder().build();
    private static DefaultLogAdapter adapter = new DefaultLogAdapter();

    public static void init(LogConfig logConfig, DefaultLogAdapter logAdapter) {
        config = logConfig;
        adapter = logAdapter;
    }

    /** Writes its next lines under another tag. */
    public static Printer tag(String tag) {
        return new Printer(tag);
    }

    public static void info(String message) {
        write(Log.INFO, config.tag, message);
    }

    public static void debug(String message) {
        write(Log.DEBUG, config.tag, message);
    }

    public static void debug(String message, Throwable throwable) {
        write(Log.DEBUG, config.tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    /** Pretty-prints a JSON object or array; anything else is written as an error. */
    public static void json(String json) {
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                write(Log.DEBUG, config.tag, new JSONObject(trimmed).toString(2));
            } else if (trimmed.startsWith("[")) {
                write(Log.DEBUG, config.tag, new JSONArray(trimmed).toString(2));
            } else {
                write(Log.ERROR, config.tag, "Invalid Json: " + json);
            }
        } catch (JSONException e) {
            write(Log.ERROR, config.tag, "Invalid Json: " + json);
        }
    }

    public static final class Printer {
        private final String tag;

        private Printer(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            write(Log.DEBUG, tag, message);
        }
    }

    private static void write(int priority, String tag, String message) {
        if (priority < config.logLevel) {
            return;
        }
        if (config.showThreadInfo) {
            message = "[" + Thread.currentThread().getName() + "] " + message;
        }
        adapter.log(priority, tag, message);
    }
}
