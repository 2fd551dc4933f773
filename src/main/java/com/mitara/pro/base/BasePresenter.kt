package com.mitara.pro.base

import com.mivalio.progect.mvp.IPresenter
import com.zhouyou.http.model.ApiResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the presenter's requests, so that cancelRequest can drop them with clearDisposable.
 */
abstract class BasePresenter : IPresenter {
    private var compositeDisposable: CompositeDisposable? = null

    fun addDisposable(subscription: Disposable) {
        add(subscription)
    }

    /**
     * The same, for a request whose data type T and result type R the caller names.
     */
    @JvmName("addResultDisposable")
    fun <T, R : ApiResult<T>> addDisposable(subscription: Disposable) {
        add(subscription)
    }

    private fun add(subscription: Disposable) {
        val disposables = compositeDisposable ?: CompositeDisposable().also { compositeDisposable = it }
        disposables.add(subscription)
    }

    fun clearDisposable() {
        compositeDisposable?.clear()
    }
}
