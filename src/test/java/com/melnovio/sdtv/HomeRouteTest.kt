/*
 * Opens HomeActivity's route drawer and route-mode popup from their buttons and finds each popup
 * among the decor view's children with popup(). The drawer test reads the tabs and both route
 * lists, picks a route and checks what AppConfig2 stored, the label, the focus, and that the same
 * drawer shows again. The mode test stores each mode and checks that the icons and focus follow
 * the stored one.
 */
package com.melnovio.sdtv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melnovio.sdtv.base.ViewFragment
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.module.home.HomeActivity
import com.melnovio.sdtv.widget.RouteDrawerPopupView
import com.melnovio.sdtv.widget.RouteModelPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The popups the activity shows over its window. */
inline fun <reified T : View> HomeActivity.popup(): T? =
    (window.decorView as ViewGroup).let { decor -> (0 until decor.childCount).map(decor::getChildAt).filterIsInstance<T>().firstOrNull() }

@RunWith(RobolectricTestRunner::class)
class HomeRouteTest {

    @Test
    fun routeDrawerListsTheBackEndsRoutesAndChoosingOneStoresItAndClosesIt() {
        // use() saves this server's URL as the app's domain before the activity is built, so the
        // routes are fetched from it.
        val backend = Backend.shared.use()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_route).performClick()
        val drawer = activity.popup<RouteDrawerPopupView>()!!
        val tabs = drawer.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("VIP线路", "SVIP线路"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        val adapter = drawer.findViewById<ViewPager>(R.id.viewpager).adapter!!
        val lists = (0..1).map { (adapter as RouteDrawerPopupView.TabPagerAdapter).getItem(it) as ViewFragment }
            .map { it.mRootView.findViewById<ListView>(R.id.lv_route) }
        // Both lists are polled until they have adapters. The server answers type vip with two
        // routes and svip with three, hence 2 and 3.
        waitFor { lists.all { it.adapter != null } }
        assertEquals(listOf(2, 3), lists.map { it.adapter.count })

        // Position 1 of the VIP list is the second vip route the server lists, so that name must
        // be the one stored.
        lists[0].performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("VIP 日本 01", AppConfig2.getRoute().name)
        // The server gives every route its own host and port as the endpoint, so the stored
        // endpoint points back at it.
        assertEquals("localhost:${backend.port}", AppConfig2.getRoute().endpoint)
        assertFalse(drawer.isShow())
        assertEquals("VIP 日本 01", activity.findViewById<TextView>(R.id.tv_route_name).text.toString())
        assertTrue(activity.findViewById<View>(R.id.btn_route).isFocused)

        // The same drawer shows again on the next press.
        activity.findViewById<View>(R.id.btn_route).performClick()
        // The === check requires the very drawer already on the window to be shown again, not a
        // new one added.
        assertTrue(drawer === activity.popup<RouteDrawerPopupView>() && drawer.isShow())
    }

    @Test
    fun routeModeStoresTheChoiceAndMarksTheStoredOne() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val button = activity.findViewById<View>(R.id.btn_route_mode)
        button.performClick()
        val popup = activity.popup<RouteModelPopupView>()!!
        // createdFromResId gives the resource an ImageView's drawable was made from, so the marks
        // are compared by resource id, not by pixels.
        fun icon(id: Int) = shadowOf(popup.findViewById<ImageView>(id).drawable).createdFromResId
        // Runs the main-looper work that comes due within the next 200 ms of looper time before
        // the icons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(R.mipmap.ic_line_select, icon(R.id.iv_route_modle_smart_select))
        assertEquals(R.mipmap.ic_line_unselect, icon(R.id.iv_route_modle_global_select))

        popup.findViewById<View>(R.id.rl_route_model_global).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Choosing the global row stores 0; further down, the smart row stores 1.
        assertEquals(0, AppConfig2.getRouteModel())
        assertFalse(popup.isShow())
        assertTrue(button.isFocused)

        button.performClick()
        // The global icon is cleared after the popup opens again, so the check after 200 ms proves
        // the mark was set anew from the stored mode.
        popup.findViewById<ImageView>(R.id.iv_route_modle_global_select).setImageDrawable(null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(R.mipmap.ic_line_select, icon(R.id.iv_route_modle_global_select))
        assertEquals(R.mipmap.ic_line_unselect, icon(R.id.iv_route_modle_smart_select))
        assertTrue(popup.findViewById<View>(R.id.rl_route_model_global).isFocused)

        popup.findViewById<View>(R.id.rl_route_model_smart).performClick()
        assertEquals(1, AppConfig2.getRouteModel())
    }
}
