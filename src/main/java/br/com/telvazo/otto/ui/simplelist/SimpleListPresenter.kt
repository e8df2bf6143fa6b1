/*
 * Loads posts from the repository into an attached view. `loadItems` shows loading, then hides it
 * and passes the items or the error message. Results arriving with no view attached are dropped.
 */
package br.com.telvazo.otto.ui.simplelist

import br.com.telvazo.otto.data.repositories.JsonPlaceholderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import io.reactivex.disposables.CompositeDisposable

class SimpleListPresenter : SimpleListContract.Presenter {

    private var mView: SimpleListContract.View? = null

    private var mDisposable = CompositeDisposable()

    override fun attachView(mvpView: SimpleListContract.View?) {
        mView = mvpView
    }

    override fun detachView() {
        mView = null
        // A disposed `CompositeDisposable` also disposes anything added later, so `loadItems`
        // after this call delivers nothing.
        mDisposable.dispose()
    }

    override fun loadItems() {
        mView?.displayLoading(true)
        mDisposable.add(JsonPlaceholderRepository.getPosts().singleSubscribe({
            mView?.displayLoading(false)
            mView?.displayItems(it)
        }, {
            mView?.displayLoading(false)
            mView?.displayError(it.message)
        }))
    }

}
