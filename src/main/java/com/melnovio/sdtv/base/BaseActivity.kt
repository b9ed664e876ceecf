/*
 * Sets the soft keyboard to pan the window, subscribes the activity to the default EventBus
 * between onCreate and onDestroy, and keeps a lazily built map of views looked up by id.
 */
package com.melnovio.sdtv.base

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.melnovio.sdtv.event.NetworkChangeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : RxAppCompatActivity() {
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check keeps unregister from running on an activity that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun finish() {
        super.finish()
    }

    open fun getCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        // The first request for an id runs findViewById; later requests return the stored view.
        return viewCache!!.getOrPut(id) {
            findViewById<View>(id)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: NetworkChangeEvent) {

    }


}
