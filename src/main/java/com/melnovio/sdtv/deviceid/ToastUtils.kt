/*
 * Shows toasts on the main thread only, reusing one Toast so that a new message replaces the
 * current text.
 */
package com.melnovio.sdtv.deviceid

import android.os.Looper
import android.widget.Toast

object ToastUtils {
    private var toast: Toast? = null

    fun showToast(content: String, duration: Int = Toast.LENGTH_SHORT) {
        // Calls made from other threads return without showing anything.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (toast == null) {
                // The duration applies only when the Toast is first created. Later calls change
                // the text and keep the original duration.
                toast = Toast.makeText(AppConfig2.context, content, duration)
            } else {
                toast?.setText(content)
            }
            toast?.show()
        }
    }
}
