package com.melnovio.sdtv.module.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.melnovio.sdtv.R
import com.melnovio.sdtv.TunnelService
import com.melnovio.sdtv.WireGuardService
import com.melnovio.sdtv.WireGuardServiceCallback
import com.melnovio.sdtv.base.BaseActivity
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.ToastUtils
import com.melnovio.sdtv.event.LogoutEvent
import com.melnovio.sdtv.event.PopupEvent
import com.melnovio.sdtv.event.RouteEvent
import com.melnovio.sdtv.widget.RouteDrawerPopupView
import com.melnovio.sdtv.widget.RouteModelPopupView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The home screen: My and Store pages, the route popups and the tunnel. */
class HomeActivity : BaseActivity() {
    private val myFragment = MyFragment.newInstance()
    private val storeFragment = StoreFragment.newInstance()
    private var routeDrawer: RouteDrawerPopupView? = null
    private var routeModelPopup: RouteModelPopupView? = null
    private var tunnel: WireGuardService? = null

    private val tunnelCallback = object : WireGuardServiceCallback.Stub() {
        override fun onMessage(what: Int, message: String?) {
            runOnUiThread { showTunnelState(what, message) }
        }

        override fun onTrafficUpdate(received: Long, sent: Long) {
            runOnUiThread { findViewById<TextView>(R.id.tv_traffic).text = "↓ $received B  ↑ $sent B" }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val bound = WireGuardService.Stub.asInterface(service) ?: return
            tunnel = bound
            bound.registerCallback(tunnelCallback)
            showTunnelState(bound.state, null)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            tunnel = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_home_content, myFragment)
            .add(R.id.fl_home_content, storeFragment)
            .hide(storeFragment)
            .commit()
        findViewById<Button>(R.id.btn_my).setOnClickListener {
            supportFragmentManager.beginTransaction().hide(storeFragment).show(myFragment).commit()
        }
        findViewById<Button>(R.id.btn_store).setOnClickListener {
            supportFragmentManager.beginTransaction().hide(myFragment).show(storeFragment).commit()
        }
        findViewById<Button>(R.id.btn_route).setOnClickListener {
            val drawer = routeDrawer ?: RouteDrawerPopupView(this).also { routeDrawer = it }
            XPopup.Builder(this).popupPosition(PopupPosition.Right).asCustom(drawer).show()
        }
        findViewById<Button>(R.id.btn_route_mode).setOnClickListener {
            val popup = routeModelPopup ?: RouteModelPopupView(this).also { routeModelPopup = it }
            XPopup.Builder(this).asCustom(popup).show()
        }
        findViewById<Button>(R.id.btn_connect).setOnClickListener { connectOrDisconnect() }
        showRouteName()
        bindService(Intent(this, TunnelService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        tunnel?.unregisterCallback(tunnelCallback)
        unbindService(connection)
        super.onDestroy()
    }

    private fun connectOrDisconnect() {
        val bound = tunnel
        if (bound != null && bound.state != TunnelService.STATE_DOWN) {
            bound.stop()
            return
        }
        val route = AppConfig2.getRoute()
        if (route == null) {
            ToastUtils.showToast("请先选择线路")
            return
        }
        startService(Intent(this, TunnelService::class.java).putExtra(TunnelService.EXTRA_ENDPOINT, route.endpoint))
    }

    private fun showTunnelState(state: Int, message: String?) {
        findViewById<TextView>(R.id.tv_tunnel_state).text = message ?: when (state) {
            TunnelService.STATE_UP -> "已连接"
            TunnelService.STATE_CONNECTING -> "正在连接"
            else -> "未连接"
        }
        findViewById<Button>(R.id.btn_connect).text = if (state == TunnelService.STATE_DOWN) "连接" else "断开"
    }

    private fun showRouteName() {
        findViewById<TextView>(R.id.tv_route_name).text = AppConfig2.getRoute()?.name ?: "未选择线路"
    }

    /** Focus returns to the button that opened the popup that closed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPopupEvent(event: PopupEvent) {
        when (event.type) {
            1 -> findViewById<Button>(R.id.btn_route_mode).requestFocus()
            2 -> findViewById<Button>(R.id.btn_route).requestFocus()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteEvent(event: RouteEvent) {
        showRouteName()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent) {
        finish()
    }
}
