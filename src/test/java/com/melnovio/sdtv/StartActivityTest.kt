/*
 * Checks that the start screen saves the config fetched from the server, then opens LoginActivity
 * and finishes after two seconds of main-looper time.
 */
package com.melnovio.sdtv

import android.os.Looper
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.module.login.LoginActivity
import com.melnovio.sdtv.module.start.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Test
    fun startFetchesConfigAndOpensLoginAfterTwoSeconds() {
        val backend = Backend.shared.use()
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        waitFor { AppConfig2.getConfig() != null }
        assertEquals(backend.url, AppConfig2.getConfig().tv_official_website)

        // Launch must fall after 1.5 s and by 2.1 s of looper time; idle() alone never advances
        // that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertNull(shadowOf(activity).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
