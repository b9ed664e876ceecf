/*
 * Supplies two startup helpers built on AppConfig2.context. One resolves the server domain with a
 * resource fallback, and the other starts Bugly crash reporting when an id is given.
 */
package com.melnovio.sdtv.deviceid

import android.text.TextUtils

import com.melnovio.sdtv.R
import com.tencent.bugly.crashreport.CrashReport

object AppSetup {

    /**
     * 获取服务器域名
     */
    fun getDomain(): String {
        var domain = AppConfig2.getDomain()
        // If the stored domain is an empty string, the value comes from R.string.domain_qt
        // instead.
        if (domain == "") {
            domain = AppConfig2.context.resources.getString(R.string.domain_qt)
        }
        return domain
    }

    /**
     * 初始化 bugly
     *
     * @param buglyId bugly appId
     */
    fun initBugly(buglyId: String) {
        // An empty id skips initialization, so crash reporting is never started.
        if (TextUtils.isEmpty(buglyId)) {
            return
        }
        val strategy = CrashReport.UserStrategy(AppConfig2.context)
        CrashReport.initCrashReport(AppConfig2.context, buglyId, true, strategy)
    }
}
