/*
 * Shows a list of posts. `onCreate` sets up the layout and toolbar, gets a `SimpleListViewModel`
 * and observes its posts and error LiveData. Posts are appended to a `FlexAdapter` that attaches
 * itself to the RecyclerView on first use. Errors appear as a snackbar. The contract's
 * `displayLoading` toggles the swipe-refresh spinner.
 */
package br.com.telvazo.otto.ui.simplelist

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.PostsResponse
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showSnack
import br.com.telvazo.otto.utils.extensions.str
import com.github.ajalt.flexadapter.FlexAdapter
import org.jetbrains.anko.toast

class SimpleListActivity : BaseActivity(), SimpleListContract.View {

    private lateinit var postsViewModel: SimpleListViewModel

    /**
     * Built lazily, so its first use is in `displayItems`. That runs from an observer registered
     * after `setContentView`, so the RecyclerView lookup finds the view.
     */
    private val adapter: FlexAdapter<Any> by lazy {
        FlexAdapter<Any>().apply {
            // Binds each `PostsResponse` item to the `item_list` layout.
            registerType(PostsResponse::class.java, R.layout.item_list, 1, 0, 0, null) { data, view, _ ->
                with(data as PostsResponse) {
                    // Shows the post body, and tapping it toasts the post id.
                    view.findViewById<TextView>(R.id.itemListContenTv).text = this.body
                    view.findViewById<TextView>(R.id.itemListContenTv).setOnClickListener { toast(id.toString()) }
                }
            }
        }.also {
            findViewById<RecyclerView>(R.id.recyclerview).setup(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_swiped_recycler_view)
        setToolbar(str(R.string.simple_list_title), false)
        postsViewModel = ViewModelProviders.of(this).get(SimpleListViewModel::class.java)
        // Observers follow the activity lifecycle. A value the ViewModel set before observing is
        // still delivered once the activity is started.
        postsViewModel.posts.observe(this, Observer { displayItems(it) })
        postsViewModel.errorEvents.observe(this, Observer { displayError(it) })
    }

    override fun displayItems(items: List<PostsResponse>) {
        // Appends rather than replaces, so items already in the adapter stay.
        adapter.items().addAll(items)
    }

    override fun displayError(msg: String?) {
        // Logs the fixed error string, not the received message.
        Log.e(TAG, str(R.string.snack_error_msg))
        // A null message falls back to the default error text. The action button's handler does
        // nothing.
        findViewById<CoordinatorLayout>(R.id.swipedRecyclerViewCoordinator).showSnack(msg ?: str(R.string.snack_error_msg), str(R.string.snack_error_try_again_msg), {}, false)
    }

    override fun displayLoading(loading: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = loading
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

}
