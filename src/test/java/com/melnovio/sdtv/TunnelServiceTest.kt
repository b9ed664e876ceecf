/*
 * Exercises TunnelService two ways: through HomeActivity's connect button with the service bound
 * under Robolectric, and through the Stub's Proxy over a binder made to look remote. Both tunnel
 * to the server's UDP port, which echoes each datagram, so the byte counts rise both ways. The
 * test itself delivers each start intent with startCommand on the controller.
 */
package com.melnovio.sdtv

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.IInterface
import android.view.View
import android.widget.TextView
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.model.RouteModel
import com.melnovio.sdtv.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TunnelServiceTest {

    /** A binder that looks remote: asInterface gives the Proxy, which marshals each call. */
    class RemoteBinder(local: IBinder) : IBinder by local {
        /**
         * With null here, asInterface cannot return the local object and wraps the binder in a
         * Proxy; every other IBinder call is delegated.
         */
        override fun queryLocalInterface(descriptor: String): IInterface? = null
    }

    @Test
    fun homeConnectsTheCurrentRouteShowsTrafficAndDisconnects() {
        val backend = Backend.shared
        AppConfig2.saveRoute(RouteModel().apply { name = "VIP 香港 01"; endpoint = "localhost:${backend.port}" })
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TunnelService::class.java).create()
        // bindService from the activity then receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TunnelService::class.java), service.get().onBind(null))
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val state = activity.findViewById<TextView>(R.id.tv_tunnel_state)
        val traffic = activity.findViewById<TextView>(R.id.tv_traffic)

        // Clears earlier start requests, so nextStartedService is the connect click's.
        shadowOf(app).clearStartedServices()
        activity.findViewById<View>(R.id.btn_connect).performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals("localhost:${backend.port}", start.getStringExtra(TunnelService.EXTRA_ENDPOINT))
        // Robolectric does not run onStartCommand for startService, so the test delivers the
        // intent itself.
        service.withIntent(start).startCommand(0, 1)
        // Both counts must be whole, non-zero byte numbers, such as ↓ 64 B  ↑ 64 B.
        waitFor { state.text.startsWith("已连接") && Regex("↓ [1-9]\\d* B  ↑ [1-9]\\d* B").matches(traffic.text) }

        activity.findViewById<View>(R.id.btn_connect).performClick()
        waitFor { state.text == "已断开" }
        // Disconnecting must end with the service stopping itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun callsThroughTheBinderProxyReachTheService() {
        val controller = Robolectric.buildService(TunnelService::class.java).create()
        val proxy = WireGuardService.Stub.asInterface(RemoteBinder(controller.get().onBind(null)))
        assertFalse(proxy is TunnelService)
        // Together with the line above, this proves the calls below go through the Proxy and not
        // straight to the service object.
        assertFalse(proxy.asBinder() === controller.get().onBind(null))
        val states = CopyOnWriteArrayList<Int>()
        val traffic = CopyOnWriteArrayList<Long>()
        // CopyOnWriteArrayList, since callbacks may arrive on other threads while waitFor reads
        // the lists.
        val callback = object : WireGuardServiceCallback.Stub() {
            override fun onMessage(what: Int, message: String?) { states += what }
            override fun onTrafficUpdate(received: Long, sent: Long) { traffic += received; traffic += sent }
        }
        proxy.registerCallback(callback)
        controller.withIntent(Intent().putExtra(TunnelService.EXTRA_ENDPOINT, "localhost:${Backend.shared.port}")).startCommand(0, 1)
        // The last two numbers, one received and one sent, must both be positive.
        waitFor { proxy.state == TunnelService.STATE_UP && traffic.size >= 2 && traffic.takeLast(2).all { it > 0 } }
        assertEquals(listOf(TunnelService.STATE_CONNECTING, TunnelService.STATE_UP), states.toList())

        proxy.stop()
        // stop() must leave the state down at once, with no waiting.
        assertEquals(TunnelService.STATE_DOWN, proxy.state)
        assertEquals(TunnelService.STATE_DOWN, states.last())
        proxy.unregisterCallback(callback)
        controller.withIntent(Intent().putExtra(TunnelService.EXTRA_ENDPOINT, "localhost:${Backend.shared.port}")).startCommand(0, 2)
        waitFor { proxy.state == TunnelService.STATE_UP }
        // After unregistering, the service comes up again, but the callback still holds the last
        // state it saw, which is down.
        assertEquals(TunnelService.STATE_DOWN, states.last())
    }
}
