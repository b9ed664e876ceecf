/*
 * Checks the QR login screen against a BackendServer process. The shown image is decoded and
 * matched with the activity's uniqueCode, and the phone's scan and confirm calls are sent straight
 * to the server. Polls are driven by moving the main looper's clock. A stored user skips polling,
 * and an unused port gives the network toast while polling goes on.
 */
package com.melnovio.sdtv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.model.UserModel
import com.melnovio.sdtv.module.home.HomeActivity
import com.melnovio.sdtv.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private fun shownQr(activity: LoginActivity): String? {
        // Gives null for a missing or non-bitmap image, so callers can poll on it.
        val drawable = activity.findViewById<ImageView>(R.id.iv_login_qr).drawable as? BitmapDrawable ?: return null
        return decodeQr(drawable.bitmap)
    }

    /**
     * Advances the main looper's clock 3 s to bring the screen's next timed poll due.
     */
    private fun pollAgain() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun qrLoginRenewsALapsingCodeAndOpensHomeWhenConfirmed() {
        // The extra argument sets the server's QR lifetime to 22 s.
        Backend("22").use { backend ->
            backend.use()
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            waitFor { activity.uniqueCode.isNotEmpty() && shownQr(activity) != null }
            val first = activity.uniqueCode
            assertEquals("shendeng-qr://login-$first", shownQr(activity))

            // The code's ttl falls under 20: the toast, and a new code at once.
            Thread.sleep(2200)
            pollAgain()
            // The new code must differ from the first and appear in the image before the toast is
            // read.
            waitFor { activity.uniqueCode.isNotEmpty() && activity.uniqueCode != first && shownQr(activity)?.endsWith(activity.uniqueCode) == true }
            assertEquals("该二维码已无效,正在更新，请重新扫码", ShadowToast.getTextOfLatestToast())
            val second = activity.uniqueCode

            // The server accepts confirm only for a scanned code, and the next poll then returns
            // state 2 with the user.
            backend.call("api/qr/scan?unique_code=$second")
            backend.call("api/qr/confirm?unique_code=$second&phone=13800000000")
            pollAgain()
            waitFor { activity.isFinishing }
            assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertEquals("13800000000", AppConfig2.getUser().phone)
            // The server numbers uids from 10001 per new phone.
            assertNotEquals("", AppConfig2.getUser().uid)
        }
    }

    @Test
    fun storedUserOpensHomeWithoutPolling() {
        AppConfig2.saveUser(UserModel().apply { uid = "10001" })
        // A port from a just-closed ServerSocket has no listener, so any call the screen made
        // would fail.
        AppConfig2.saveDomain("http://localhost:${ServerSocket(0).use { it.localPort }}/")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // 300 ms of wall time gives a background call room to fail and post its toast before the
        // check that none came.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun backEndDownShowsTheNetworkErrorAndPollingGoesOn() {
        AppConfig2.saveDomain("http://localhost:${ServerSocket(0).use { it.localPort }}/")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast())
        // The domain is pointed at a live server only now, so a later poll can succeed and show a
        // code.
        Backend.shared.use()
        pollAgain()
        waitFor { shownQr(activity) != null }
    }
}
