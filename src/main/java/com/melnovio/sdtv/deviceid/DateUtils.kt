package com.melnovio.sdtv.deviceid

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** Seconds since the epoch as yyyy-MM-dd. */
    fun formatDate(seconds: Long): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(seconds * 1000))
    }
}
