/*
 * Sets the MVP contract for the loading screen: the presenter's loadItem fetches data, and the
 * view is told to show the loading state, an error message or one PostsResponse.
 */
package br.com.telvazo.otto.ui.loadingactivity

import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.ui.base.BasePresenter
import br.com.telvazo.otto.ui.base.BaseView

interface LoadingContract {

    interface View : BaseView<Presenter> {
        fun displayLoading(loading: Boolean)
        fun displayError(msg: String?)
        fun displayItem(item: PostsResponse)
    }

    interface Presenter : BasePresenter<View> {
        fun loadItem()
    }
}
