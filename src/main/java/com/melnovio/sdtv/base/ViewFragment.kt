package com.melnovio.sdtv.base

import android.view.View
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/**
 * @property mRootView View
 * @property viewCache HashMap<Int, View>?
 */
abstract class ViewFragment : BaseFragment() {
    lateinit var mRootView: View
    private val compositeDisposable = CompositeDisposable()
    private var viewCache: HashMap<Int, View>? = null

    override fun onDestroy() {
        super.onDestroy()
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy. Clearing them keeps a recreated view
        // from getting stale entries and lets the old views be released.
        clearViewCache()
        // A subscriber registered with its view registers again with the next one.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
