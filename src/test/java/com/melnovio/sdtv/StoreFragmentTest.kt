/*
 * Covers HomeActivity's store page, opened from its tab button. It checks the VIP and SVIP expiry
 * rows for several stored users, which layout shows as focus moves between tabs, and the website
 * carried by the QR image and the info text.
 */
package com.melnovio.sdtv

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.DateUtils
import com.melnovio.sdtv.model.ConfigModel
import com.melnovio.sdtv.model.UserModel
import com.melnovio.sdtv.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreFragmentTest {

    /**
     * Builds the home screen, presses the store button and runs queued main-looper work so the
     * page is showing.
     */
    private fun openStore(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_store).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun expiryRowsFollowTheMembershipAgainstServerTimeWhenShownAgain() {
        val activity = openStore()
        // Saves or clears the user, then switches to the My page and back so the store page is
        // shown again, and returns the text of both expiry rows.
        fun rows(user: UserModel?): List<String> {
            if (user == null) AppConfig2.logout() else AppConfig2.saveUser(user)
            activity.findViewById<View>(R.id.btn_my).performClick()
            activity.findViewById<View>(R.id.btn_store).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return listOf(R.id.tv_vip_expire_time, R.id.tv_svip_expire_time).map { activity.findViewById<TextView>(it).text.toString() }
        }
        val now = System.currentTimeMillis() / 1000
        // Expiry fields are in seconds here: later = now + 2592000, thirty days on.
        val later = now + 86400 * 30
        val vip = "到期时间: ${DateUtils.formatDate(later)}"
        val noVip = "到期时间：您暂无VIP会员权限，请充值体验"
        val noSvip = "到期时间：您暂无SVIP会员权限，请充值体验"

        // expire_time drives the VIP row and vip_expire_time the SVIP row; a time 60 s past counts
        // as lapsed.
        assertEquals(listOf(vip, vip), rows(UserModel().apply { expire_time = later; vip_expire_time = later }))
        assertEquals(listOf(vip, noSvip), rows(UserModel().apply { expire_time = later; vip_expire_time = now - 60 }))
        // The SVIP row shows no membership once expire_time has lapsed, even with vip_expire_time
        // in the future.
        assertEquals(listOf(noVip, noSvip), rows(UserModel().apply { expire_time = now - 60; vip_expire_time = later }))
        // With no user, both rows are empty.
        assertEquals(listOf("", ""), rows(null))
    }

    @Test
    fun focusOnATabShowsItsLayout() {
        val activity = openStore()
        val svip = activity.findViewById<View>(R.id.ll_layout_svip)
        val vip = activity.findViewById<View>(R.id.ll_layout_vip)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(svip.visibility, vip.visibility))
        // requestFocus alone switches the layout, with no click and no idling.
        activity.findViewById<View>(R.id.tv_tab_vip).requestFocus()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(svip.visibility, vip.visibility))
        activity.findViewById<View>(R.id.tv_tab_svip).requestFocus()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(svip.visibility, vip.visibility))
    }

    @Test
    fun qrAndInfoCarryTheConfiguredWebsiteElseTheBuiltInOne() {
        AppConfig2.saveConfig(ConfigModel().apply { tv_official_website = "http://localhost:18080/" })
        val activity = openStore()
        // The QR image is set later than the text, so it is waited for.
        waitFor { activity.findViewById<ImageView>(R.id.iv_qr).drawable != null }
        val qr = activity.findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable
        assertEquals("http://localhost:18080/", decodeQr(qr.bitmap))
        assertTrue(activity.findViewById<TextView>(R.id.tv_info).text.contains("http://localhost:18080/"))

        // With no config, the info text falls back to a built-in site address.
        AppConfig2.saveConfig(null)
        assertTrue(openStore().findViewById<TextView>(R.id.tv_info).text.contains("https://www.official-site.example"))
    }
}
