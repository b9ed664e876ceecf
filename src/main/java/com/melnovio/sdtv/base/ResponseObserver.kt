package com.melnovio.sdtv.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Hands each response to onSuccess; onError stays the caller's. */
abstract class ResponseObserver<T : Any> : Observer<T> {
    abstract fun onSuccess(respModel: T)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onComplete() {
    }
}
