package com.melnovio.sdtv

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import tunnel.TunnelDevice
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * The tunnel service: started with a route's endpoint it brings the tunnel up; bound, it hands out
 * its WireGuardService. Callbacks get each change of state and, while up, the traffic each second.
 */
class TunnelService : Service() {
    private val callbacks = RemoteCallbackList<WireGuardServiceCallback>()
    private var executor: ScheduledExecutorService? = null
    @Volatile
    private var device: TunnelDevice? = null

    @Volatile
    private var state = STATE_DOWN

    private val binder = object : WireGuardService.Stub() {
        override fun getState(): Int = this@TunnelService.state

        override fun stop() {
            bringDown()
            stopSelf()
        }

        override fun registerCallback(callback: WireGuardServiceCallback?) {
            if (callback != null) callbacks.register(callback)
        }

        override fun unregisterCallback(callback: WireGuardServiceCallback?) {
            if (callback != null) callbacks.unregister(callback)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val endpoint = intent?.getStringExtra(EXTRA_ENDPOINT)
        if (endpoint != null) {
            bringUp(endpoint)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        bringDown()
        callbacks.kill()
        super.onDestroy()
    }

    @Synchronized
    private fun bringUp(endpoint: String) {
        bringDown()
        setState(STATE_CONNECTING, "正在连接 $endpoint")
        val worker = Executors.newSingleThreadScheduledExecutor()
        executor = worker
        worker.execute {
            try {
                device = TunnelDevice(endpoint)
                setState(STATE_UP, "已连接 $endpoint")
            } catch (e: IOException) {
                setState(STATE_DOWN, "连接失败: ${e.message}")
                worker.shutdown()
            }
        }
        worker.scheduleAtFixedRate({
            val up = device ?: return@scheduleAtFixedRate
            try {
                up.sendKeepalive()
            } catch (e: IOException) {
            }
            broadcast { it.onTrafficUpdate(up.received, up.sent) }
        }, 1, 1, TimeUnit.SECONDS)
    }

    @Synchronized
    private fun bringDown() {
        val worker = executor ?: return
        executor = null
        worker.shutdownNow()
        device?.close()
        device = null
        setState(STATE_DOWN, "已断开")
    }

    private fun setState(newState: Int, message: String) {
        state = newState
        broadcast { it.onMessage(newState, message) }
    }

    private fun broadcast(call: (WireGuardServiceCallback) -> Unit) = synchronized(callbacks) {
        val count = callbacks.beginBroadcast()
        for (i in 0 until count) {
            try {
                call(callbacks.getBroadcastItem(i))
            } catch (e: RemoteException) {
            }
        }
        callbacks.finishBroadcast()
    }

    companion object {
        const val STATE_DOWN = 0
        const val STATE_CONNECTING = 1
        const val STATE_UP = 2
        const val EXTRA_ENDPOINT = "endpoint"
    }
}
