package br.com.telvazo.otto.utils.extensions

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request on the io scheduler and delivers the result on the main thread, so the
 * callbacks may set LiveData values directly. The returned Disposable is meant for a
 * CompositeDisposable.
 *
 * onSuccess has no default on purpose: a lone trailing lambda would otherwise also fit this
 * function as onError and the call `singleSubscribe { }` would be ambiguous. The overloads below
 * cover the call without arguments and the lone success callback.
 */
fun <T> Single<T>.singleSubscribe(onSuccess: (T) -> Unit,
                                  onError: (Throwable) -> Unit = {}): Disposable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it) })

/**
 * A lone trailing lambda is the success callback; errors are ignored.
 */
fun <T> Single<T>.singleSubscribe(onSuccess: (T) -> Unit): Disposable =
        singleSubscribe(onSuccess, {})

/**
 * Fire and forget: the result and any error are ignored.
 */
fun <T> Single<T>.singleSubscribe(): Disposable = singleSubscribe({}, {})
