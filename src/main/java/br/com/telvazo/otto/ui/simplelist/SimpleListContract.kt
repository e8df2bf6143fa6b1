/*
 * Defines the view and presenter pair for the post list. The view renders items, errors and a
 * loading flag, and the presenter offers a single `loadItems` trigger.
 */
package br.com.telvazo.otto.ui.simplelist

import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.ui.base.BasePresenter
import br.com.telvazo.otto.ui.base.BaseView

interface SimpleListContract {

    interface View : BaseView<Presenter> {

        fun displayItems(items: List<PostsResponse>)

        fun displayError(msg: String?)

        fun displayLoading(loading: Boolean)

    }

    interface Presenter : BasePresenter<View> {

        fun loadItems()

    }

}
