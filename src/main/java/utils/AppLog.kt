package utils

import com.logger.core.Logger
import com.logger.core.LogConfig.LogConfigBuilder
import com.logger.core.adapter.DefaultLogAdapter
import com.melnovio.sdtv.deviceid.AppConfig

object AppLog {
    /**
     * False by default, so every logging method below does nothing until this is set true.
     */
    var debug = false

    fun initLog() {
        // Level Int.MIN_VALUE lets every level through, so output is controlled only by debug.
        val config = LogConfigBuilder()
                .logLevel(Int.MIN_VALUE)
                .tag(AppConfig.logTag())
                .showThreadInfo()
                .build()

        Logger.init(config, DefaultLogAdapter())
    }

    fun i(message: String) {
        if (debug) {
            Logger.info(message)
        }
    }

    fun d(message: String) {
        if (debug) {
            Logger.debug(message)
        }
    }

    fun d(message: String, throwable: Throwable) {
        if (debug) {
            Logger.debug(message, throwable)
        }
    }

    fun json(message: String) {
        if (debug) {
            Logger.json(message)
        }
    }

    fun d(tag: String, message: String) {
        if (debug) {
            Logger.tag(tag).debug(message)
        }
    }
}
