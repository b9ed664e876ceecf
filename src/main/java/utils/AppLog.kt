/*
 * Routes app logging through XLog, dropping every call while the shared debug flag is false.
 * initLog configures XLog with the tag from AppConfig.logTag(), thread info and the Android
 * printer.
 */
package utils

import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.printer.AndroidPrinter
import com.melnovio.sdtv.deviceid.AppConfig

object AppLog {
    /**
     * Starts false, so nothing is logged until a caller sets it.
     */
    var debug = false

    fun initLog() {
        // LogLevel.ALL lets every level through, so output is controlled only by debug.
        val config = LogConfiguration.Builder()
                .logLevel(LogLevel.ALL)
                .tag(AppConfig.logTag())
                .enableThreadInfo()
                .build()

        XLog.init(config, AndroidPrinter())
    }

    fun i(message: String) {
        if (debug) {
            XLog.i(message)
        }
    }

    fun d(message: String) {
        if (debug) {
            XLog.d(message)
        }
    }

    fun d(message: String, throwable: Throwable) {
        if (debug) {
            XLog.d(message, throwable)
        }
    }

    fun json(message: String) {
        if (debug) {
            XLog.json(message)
        }
    }

    /**
     * XLog.tag applies the given tag to this one message only, leaving the configured tag
     * unchanged.
     */
    fun d(tag: String, message: String) {
        if (debug) {
            XLog.tag(tag).d(message)
        }
    }
}
