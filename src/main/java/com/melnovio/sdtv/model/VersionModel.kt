package com.melnovio.sdtv.model

/** The latest version of the app and where its APK is. */
class VersionModel {
    var version_code: Int = 0
    var version_name: String = ""
    var url: String = ""
}
