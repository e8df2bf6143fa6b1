/*
 * Shows the details of one order. The launching intent carries an Order under "orderKey"; the view
 * model reads it, publishes it, and the observer fills the text inputs and a horizontal picture
 * list. createHistoryDetailIntent builds that intent, so starting the screen through it is what
 * gives setData something to read. The view model comes from AppInjector's factory, and the
 * picture adapter is attached to its RecyclerView only when pictures first arrive.
 */
package br.com.telvazo.otto.ui.historydetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.service.obspicture.PictureAdapter
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.formatToCurrency
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.str
import kotlinx.android.synthetic.main.activity_history_detail.*
import org.jetbrains.anko.internals.AnkoInternals
import java.util.Locale

class HistoryDetailActivity : BaseActivity() {

    private val viewModel: HistoryDetailViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getHistoricDetailViewModelFactory())
            .get(HistoryDetailViewModel::class.java)
    }

    /**
     * Because this is lazy, it first runs inside the observer, after setContentView has created
     * historyDetailPicsRv.
     */
    private val adapter: PictureAdapter by lazy {
        val adapter = PictureAdapter(type = PictureAdapter.PictureAdapterTye.ONLY_PICTURE)
        historyDetailPicsRv.setup(adapter, LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_detail)

        setToolbar(str(R.string.history_detail_title), true)

        // setData runs before the observer is attached, but MutableLiveData keeps the value, so
        // the observer still receives it once the activity is started.
        viewModel.setData(intent?.extras)
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel.order.observe(this, Observer { order ->
            historyDetailServiceIl.setHint(order.title)
            historyDetailServiceIl.setText(String.format(str(R.string.history_detail_order), order.order_number))
            historyDetailPriceIl.setText(order.total?.formatToCurrency(Locale.getDefault()))
            historyDetailClientIl.setText(order.client_name)
            historyDetailAddressIl.setText(order.addressTitle)
            historyDetailStartTimeIl.setText(order.startTimeFormatted)
            historyDetailFinishTimeIl.setText(order.endTimeFormatted)
            historyDetailObsIl.setText(order.observation)
            historyDetailExtrasIl.setText(order.extraServices)

            // If an order has no pictures, the adapter is never created and the RecyclerView stays
            // without adapter or layout manager.
            order.pictures?.let {
                adapter.pictures = it
            }
        })
    }

}

fun Context.createHistoryDetailIntent(order: Order) : Intent {
    // The key must match the one HistoryDetailViewModel.setData reads, and the Order goes in as a
    // Serializable extra for that lookup.
    return AnkoInternals.createIntent(this, HistoryDetailActivity::class.java, arrayOf("orderKey" to order))
}
