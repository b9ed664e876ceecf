/*
 * Covers the My page inside HomeActivity: the logout label and version, the log-report toast, and
 * logout back to LoginActivity. It also covers the update check against the server, with the
 * downloaded APK and its install intent, and the privacy popup's QR and focus return. Each test
 * sets what AppConfig2 or the package manager should hold before home() builds the activity.
 */
package com.melnovio.sdtv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnovio.popup.QrCodePopup
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.model.UserModel
import com.melnovio.sdtv.module.home.HomeActivity
import com.melnovio.sdtv.module.home.MyFragment
import com.melnovio.sdtv.module.login.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyFragmentTest {

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    @Test
    fun myPageShowsUserAndVersionReportsLogsAndLogsOut() {
        // Saved before the build, since the label is read straight after setup with no further
        // idling.
        AppConfig2.saveUser(UserModel().apply { uid = "10001"; phone = "13800000000" })
        val activity = home()
        val logout = activity.findViewById<TextView>(R.id.rl_logout)
        assertEquals("退出登录(13800000000)", logout.text.toString())
        assertEquals("V1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        activity.findViewById<View>(R.id.rl_my_feedback).performClick()
        assertEquals("正在上报日志，请稍后...", ShadowToast.getTextOfLatestToast())

        logout.performClick()
        // Lets queued main-looper work run so the logout completes before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppConfig2.getUser())
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun newerVersionIsDownloadedWholeAndHandedToTheInstaller() {
        // The server reports version code 2, named 1.1.0, which this test expects to be newer than
        // the installed build.
        val backend = Backend.shared.use()
        val activity = home()
        activity.findViewById<View>(R.id.rl_my_check_version).performClick()
        var install: Intent? = null
        // Waits up to 20 s for the download and the install start. The Intent is kept as it is
        // read, because nextStartedActivity removes it from the queue.
        waitFor(20_000) { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // A content URI from the app's file provider, under an updates path, named with the
        // server's version name.
        assertEquals("content://com.melnovio.sdtv.fileprovider/updates/sdtv-1.1.0.apk", install!!.data.toString())
        val apk = File(activity.cacheDir, "sdtv-1.1.0.apk")
        // The cached file must equal, byte for byte, the whole 256 KiB body the server sends.
        assertArrayEquals(URL(backend.url + "download/sdtv.apk").readBytes(), apk.readBytes())
    }

    @Test
    fun sameVersionSaysItIsTheLatest() {
        Backend.shared.use()
        val app = RuntimeEnvironment.getApplication()
        // Sets the installed versionCode to 2, equal to the server's latest, so no update is
        // offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        val activity = home()
        activity.findViewById<View>(R.id.rl_my_check_version).performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun privacyPopupShowsThePolicyQrAndBackReturnsTheFocus() {
        val activity = home()
        // The page's view made again still shows the popup and gets the focus back.
        val my = activity.supportFragmentManager.fragments.first { it is MyFragment }
        // commitNow runs each transaction at once, so the view is rebuilt before the row is looked
        // up.
        activity.supportFragmentManager.beginTransaction().detach(my).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(my).commitNow()
        // Looked up after the reattach, so this is the rebuilt view's row.
        val privacy = activity.findViewById<View>(R.id.rl_my_privacy)
        privacy.performClick()
        val popup = activity.popup<QrCodePopup>()!!
        val qr = popup.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable
        assertEquals(activity.getString(R.string.privacy_policy_url), decodeQr(qr.bitmap))

        // Only an ACTION_UP of BACK is dispatched, and that alone must close the popup.
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(popup.isShow())
        // The focus returns after a short main-looper delay, so 150 ms of looper time runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertTrue(privacy.isFocused)
    }
}
