/*
 * Fetches posts from JsonPlaceholderRepository and shows the first one, or the error message, on
 * the attached view, switching the loading indicator on before the request and off in either
 * result.
 */
package br.com.telvazo.otto.ui.loadingactivity

import br.com.telvazo.otto.data.repositories.JsonPlaceholderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import io.reactivex.disposables.CompositeDisposable

class LoadingPresenter : LoadingContract.Presenter {

    private var mView: LoadingContract.View? = null
    private var mDisposable = CompositeDisposable()

    override fun attachView(mvpView: LoadingContract.View?) {
        mView = mvpView
    }

    override fun detachView() {
        mView = null
        // A disposed CompositeDisposable disposes anything added to it later, so loadItem after
        // detachView cancels its own request at once.
        mDisposable.dispose()
    }

    override fun loadItem() {
        mView?.displayLoading(true)

        mDisposable.add(JsonPlaceholderRepository.getPosts()
            .singleSubscribe(
                {
                    mView?.displayLoading(false)
                    // Only the first post is shown.
                    mView?.displayItem(it[0])
                },
                {
                    mView?.displayLoading(false)
                    mView?.displayError(it.message)
                }
            ))
    }
}
