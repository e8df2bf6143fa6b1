package br.com.telvazo.otto.ui.base

/**
 * MVP presenter driving a view of type V. The view attaches itself when it is ready and detaches
 * when it goes away; a presenter must not touch the view after detachView.
 */
interface BasePresenter<V> {

    fun attachView(mvpView: V?)

    fun detachView()
}
