package br.com.telvazo.otto.ui.loadingactivity

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.ui.base.BaseActivity

/**
 * Template screen: loads the posts through LoadingPresenter and shows the first one, with a
 * spinner while loading and a toast on error. (No top-level declarations here: the file facade
 * LoadingActivityKt belongs to LoadingActivityKt.kt.)
 */
class LoadingActivity : BaseActivity(), LoadingContract.View {

    private val presenter: LoadingContract.Presenter = LoadingPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        presenter.attachView(this)
        presenter.loadItem()
    }

    override fun onDestroy() {
        // Detaching disposes the pending load, so no result reaches a destroyed screen.
        presenter.detachView()
        super.onDestroy()
    }

    override fun displayLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.loadingPb).visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun displayError(msg: String?) {
        displayErrorToast(msg)
    }

    override fun displayItem(item: PostsResponse) {
        findViewById<TextView>(R.id.loadingItemTitleTv).text = item.title
        findViewById<TextView>(R.id.loadingItemBodyTv).text = item.body
    }
}
