package com.melnovio.sdtv.model

/** What every back-end response carries: code (200 is success) and a message. */
open class CommonModel {
    var code: Int = 0
    var msg: String? = null
}
