package com.melnovio.sdtv.business

import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.ResponseObserver
import com.melnovio.sdtv.deviceid.ApiErrorHandler
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.AppSetup
import com.melnovio.sdtv.model.BaseModel
import com.melnovio.sdtv.model.ConfigModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.api.ApiFactory
import utils.AppLog

/** Starts what the app needs before its first screen: logging, crash reports and the config. */
class AppBootstrap private constructor() {

    fun initialize() {
        AppLog.initLog()
        AppSetup.initBugly(AppConfig2.getContext().getString(R.string.bugly_app_id))
        ApiFactory.getDefaultApi().config()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<BaseModel<ConfigModel>>() {
                override fun onSuccess(respModel: BaseModel<ConfigModel>) {
                    if (ApiErrorHandler.checkResponse(respModel, false)) {
                        AppConfig2.saveConfig(respModel.data)
                    }
                }
            })
    }

    companion object {
        val instance: AppBootstrap by lazy { AppBootstrap() }
    }
}
