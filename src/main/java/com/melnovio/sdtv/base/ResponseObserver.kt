package com.melnovio.sdtv.base

import com.melnovio.sdtv.deviceid.ApiErrorHandler
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Hands each response to onSuccess and, unless overridden, each failure to ApiErrorHandler. */
abstract class ResponseObserver<T : Any> : Observer<T> {
    abstract fun onSuccess(respModel: T)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        ApiErrorHandler.handleError(e)
    }

    override fun onComplete() {
    }
}
