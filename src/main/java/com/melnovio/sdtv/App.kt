package com.melnovio.sdtv

import android.app.Application
import com.melnovio.sdtv.deviceid.AppConfig2

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppConfig2.context = this
    }
}
