/*
 * Maps failed API results and thrown exceptions to short toast messages. checkResponse inspects a
 * parsed CommonModel by its code, and handleError classifies a Throwable by type. Both show text
 * through ToastUtils.
 */
package com.melnovio.sdtv.deviceid

import com.google.gson.JsonParseException
import com.melnovio.sdtv.event.LogoutEvent
import com.melnovio.sdtv.model.CommonModel

import retrofit2.HttpException

import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

/**
 * api相关错误、异常信息
 */
object ApiErrorHandler {
    private val networkErrorMessage = "网络连接失败,请检查网络"
    private val timeoutErrorMessage = "连接超时,请稍后再试"
    private val serverErrorMessage = "服务器异常"
    private val parseErrorMessage = "解析失败"
    private val unknownErrorMessage = "未知错误"
    private const val dataErrorMessage = "服务器返回数据失败"

    /**
     * Returns true only for code AppConfig.successCode (200). Every other code returns false.
     */
    fun checkResponse(data: CommonModel, showMessage: Boolean): Boolean {
        if (data.code == AppConfig.successCode) {
            return true
        }
        // The logout code clears the session through AppConfig2.logout, posts a LogoutEvent, and
        // shows a toast even when showMessage is false. Callers cannot silence this path.
        if (data.code == AppConfig.logoutCode) {
            AppConfig2.logout()
            EventBus.getDefault().post(LogoutEvent())
            ToastUtils.showToast(data.msg ?: "出错了，请稍后再试")
            return false
        }

        // For any other non-success code, the toast depends on showMessage. A null msg falls back
        // to the generic text.
        if (showMessage) {
            ToastUtils.showToast(data.msg ?: "出错了，请稍后再试")
        }
        return false
    }

    /**
     * Branches are tested in order, so the first matching type wins. SocketTimeoutException
     * extends InterruptedIOException, so a read timeout shows the timeout text. Any type not
     * listed gets the unknown-error text.
     */
    fun handleError(e: Throwable) {
        if (e is HttpException) {
            ToastUtils.showToast(serverErrorMessage)
        } else if (e is ConnectException || e is UnknownHostException) {
            ToastUtils.showToast(networkErrorMessage)
        } else if (e is InterruptedIOException) {
            ToastUtils.showToast(timeoutErrorMessage)
        } else if (e is JsonParseException
            || e is JSONException
            || e is ParseException
        ) {
            ToastUtils.showToast(parseErrorMessage)
        } else {
            ToastUtils.showToast(unknownErrorMessage)
        }
    }
}
