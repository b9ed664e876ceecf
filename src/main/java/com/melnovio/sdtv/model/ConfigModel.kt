package com.melnovio.sdtv.model

/** The app's configuration from the back end. */
class ConfigModel {
    var tv_official_website: String? = null
}
