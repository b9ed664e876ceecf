package com.melnovio.sdtv.business

/** The back end's clock, from the Date header of its last response. */
object ServerTimeUtils {
    @Volatile
    private var offsetMillis = 0L

    fun setServerTime(serverMillis: Long) {
        offsetMillis = serverMillis - System.currentTimeMillis()
    }

    /** The server's time in seconds. */
    fun getServerTime(): Long {
        return (System.currentTimeMillis() + offsetMillis) / 1000
    }
}
