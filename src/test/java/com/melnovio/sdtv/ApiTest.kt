package com.melnovio.sdtv

import android.provider.Settings
import com.google.gson.JsonParseException
import com.melnovio.sdtv.business.ServerTimeUtils
import com.melnovio.sdtv.deviceid.ApiErrorHandler
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.DeviceIds
import com.melnovio.sdtv.event.LogoutEvent
import com.melnovio.sdtv.model.CommonModel
import com.melnovio.sdtv.model.UserModel
import net.api.ApiFactory
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    @Test
    fun appCallsCarryTheDeviceIdAndSetTheServerClock() {
        val backend = Backend.shared.use()
        ServerTimeUtils.setServerTime(0)
        val routes = ApiFactory.getDefaultApi().routes("svip").blockingFirst()
        assertEquals(200, routes.code)
        assertEquals(3, routes.data.size)
        assertEquals("localhost:${backend.port}", routes.data[0].endpoint)
        assertTrue(abs(ServerTimeUtils.getServerTime() - System.currentTimeMillis() / 1000) <= 2)

    }

    class LogoutListener {
        var events = 0

        @Subscribe
        fun onLogout(event: LogoutEvent) {
            events++
        }
    }

    private fun response(code: Int, msg: String?) = CommonModel().apply { this.code = code; this.msg = msg }

    @Test
    fun checkResponseAcceptsOnlySuccessAndLogsOutOnTheLogoutCode() {
        assertTrue(ApiErrorHandler.checkResponse(response(200, "ok"), true))
        assertNull(ShadowToast.getLatestToast())

        assertFalse(ApiErrorHandler.checkResponse(response(500, "busy"), false))
        assertNull(ShadowToast.getLatestToast())
        assertFalse(ApiErrorHandler.checkResponse(response(500, null), true))
        assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast())

        AppConfig2.saveUser(UserModel())
        val listener = LogoutListener()
        EventBus.getDefault().register(listener)
        try {
            assertFalse(ApiErrorHandler.checkResponse(response(4003, "logged in elsewhere"), false))
        } finally {
            EventBus.getDefault().unregister(listener)
        }
        assertNull(AppConfig2.getUser())
        assertEquals(1, listener.events)
        assertEquals("logged in elsewhere", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun handleErrorNamesEachKindOfFailure() {
        val http = HttpException(Response.error<Any>(500, ResponseBody.create(MediaType.get("text/plain"), "")))
        val cases = listOf(
            http to "服务器异常",
            ConnectException() to "网络连接失败,请检查网络",
            UnknownHostException() to "网络连接失败,请检查网络",
            SocketTimeoutException() to "连接超时,请稍后再试",
            JsonParseException("bad") to "解析失败",
            IOException() to "未知错误",
        )
        for ((error, text) in cases) {
            ApiErrorHandler.handleError(error)
            assertEquals(error.javaClass.simpleName, text, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun deviceIdIsTheStoredOneElseAGeneratedOne() {
        DeviceIds.saveDeviceId("stored-id")
        assertEquals("stored-id", DeviceIds.getDeviceId())

        val context = RuntimeEnvironment.getApplication()
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "")
        assertEquals("", DeviceIds.getMacAddress())
        val generated = DeviceIds.getDeviceId()
        assertTrue(generated.matches(Regex("[0-9a-f]{32}")))
        assertEquals(generated, DeviceIds.getDeviceId())
    }
}
