/*
 * Shows a side drawer with two tabs whose pages are fragments from RouteFragmentProvider for the
 * keys "vip" and "svip". On each show, onShow fills the tab titles and setupViewPager builds a new
 * adapter on the host activity's fragment manager, attaches it, restores currentPage and links the
 * TabLayout to the pager. The page-change listener writes currentPage, and the value is kept
 * between shows for as long as this instance lives. The view is registered with EventBus from
 * onCreate until onDestroy; during that time any RouteEvent closes the drawer if it is showing,
 * and every dismissal posts PopupEvent(2).
 */
package com.melnovio.sdtv.widget

import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.core.DrawerPopupView
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.ViewFragment
import com.melnovio.sdtv.event.PopupEvent
import com.melnovio.sdtv.event.RouteEvent
import com.melnovio.sdtv.module.route.RouteFragmentProvider
import com.melnovio.sdtv.module.home.HomeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class RouteDrawerPopupView(context: Context) : DrawerPopupView(context) {


    var text: TextView ?= null
   //线路tab
    private lateinit var pagerAdapter:TabPagerAdapter
    // Tab标题的列表
    private var tabTitles = ArrayList<String>()
    // 当前选中的页面
    private var currentPage = 0

    /**
     * The inflated layout must contain R.id.viewpager and R.id.tab_layout, because setupViewPager
     * looks both up with findViewById.
     */
    override fun getImplLayoutId(): Int {

      return R.layout.custom_drawer_popup
    }

    override fun onCreate() {
        super.onCreate()

        // Pairs with the unregister in onDestroy; between the two calls, routeEvent receives every
        // posted RouteEvent on the main thread.
        EventBus.getDefault().register(this) // 注册
        Log.e("tag", "CustomDrawerPopupView onCreate")

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this) // 注销
    }

    override fun onShow() {
        super.onShow()

        // 设置Tab标题

        tabTitles = arrayListOf("VIP线路", "SVIP线路")

        // 获取ViewPager引用
        val viewPager = findViewById<ViewPager>(R.id.viewpager)

        // 设置ViewPager适配器
         setupViewPager(viewPager)

        Log.e(
            "tag",
            "CustomDrawerPopupView onShow"
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        // Posted on every dismissal, whether the user closed the drawer or routeEvent did;
        // RouteModelPopupView posts the value 1 instead of 2.
        EventBus.getDefault().post(PopupEvent(2)) // 发布事件
        Log.e(
            "tag",
            "CustomDrawerPopupView onDismiss"
        )
    }


    // 自定义Fragment适配器
    class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * fragments and titles are parallel lists that addFragment keeps in step, so index i in
         * both belongs to the same page.
         */
        private val fragments = ArrayList<ViewFragment>()
        private val titles = ArrayList<String>()

        // 添加Fragment
        fun addFragment(fragment: ViewFragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }

        // 获取Fragment
        override fun getItem(position: Int): Fragment {
            // ViewPager asks only for positions from 0 until getCount(), so the index stays inside
            // the fragments list.
            return fragments[position]
        }

        // 获取Fragment的数量
        override fun getCount(): Int {
            return fragments.size
        }

        // 获取Fragment的标题
        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }
    }

    // 设置ViewPager
    private fun setupViewPager(viewPager: ViewPager) {
        // The cast requires the popup to be built with a HomeActivity; any other Context throws
        // ClassCastException here. The pages are added to that activity's fragment manager.
        pagerAdapter = TabPagerAdapter((context as HomeActivity).supportFragmentManager)

        // 添加Fragment和对应的Tab标题
        val vipFragment = RouteFragmentProvider.getFragment("vip")
        // tabTitles must already be filled by onShow before this call. The order of the
        // addFragment calls sets the tab order: VIP at 0, SVIP at 1.
        pagerAdapter.addFragment(vipFragment, tabTitles[0])

        val svipFragment = RouteFragmentProvider.getFragment("svip")
        pagerAdapter.addFragment(svipFragment, tabTitles[1])

        // 为ViewPager设置适配器
        viewPager.adapter = pagerAdapter
        // 设置预加载页面数量为2
        viewPager.offscreenPageLimit = 2

        // 恢复之前选择的页面（如果有的话）
        viewPager.setCurrentItem(currentPage)

        // 将TabLayout与ViewPager关联起来
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        // setupWithViewPager builds the tabs from getPageTitle, so the adapter must be set on the
        // pager before this line.
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // 页面滚动时的回调
            }

            // Selecting the SVIP tab sets currentPage to 1, and the next onShow calls
            // setCurrentItem(1) so that tab opens again.
            override fun onPageSelected(position: Int) {
                // 页面选中时的回调
                // 保存当前页面
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                // 页面滚动状态改变时的回调
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun routeEvent(
        event: RouteEvent
    ) {
        // A RouteEvent that arrives while the drawer is hidden does nothing.
        if(isShow()){
            dismiss()
        }
    }
}
