/*
 * Debug logging helper: showLog writes any value to Logcat under a fixed tag, prefixed with the
 * receiver's class name.
 */
package com.melnovio.sdtv.speed

import android.util.Log

private var logTag = "Speed"
private var fallbackTag = "default"
private var debugEnabled: Boolean = true



fun getLogTag(): String {
    return logTag
}

fun Any.showLog(value: Any?) {
    if (debugEnabled) {
        Log.d("WG.Android", "${this.javaClass.simpleName}: $value")
    }
}
