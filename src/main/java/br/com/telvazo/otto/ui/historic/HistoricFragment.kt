/*
 * Shows the orders of one month in a list. newInstance stores the date in the arguments. onCreate
 * gets the view model, builds the OrdersAdapter and subscribes to the view model's LiveData.
 * onViewCreated reads the date back, starts the load and attaches the adapter. The loading, error,
 * result and click events then decide which of the loader, list and placeholder is visible, and a
 * clicked order opens the detail screen.
 */
package br.com.telvazo.otto.ui.historic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.historydetail.createHistoryDetailIntent
import br.com.telvazo.otto.ui.home.OrdersAdapter
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.setVisible
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import br.com.telvazo.otto.utils.extensions.startActivitySlideTransition
import kotlinx.android.synthetic.main.fragment_historic.*
import java.util.Date

class HistoricFragment : Fragment() {

    companion object {
        private const val DATE_KEY = "date_key"

        fun newInstance(date: Date): HistoricFragment {
            val args = Bundle()
            // The Date is stored as a Serializable and cast back to Date in onViewCreated.
            args.putSerializable(DATE_KEY, date)
            val fragment = HistoricFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: HistoricFragmentViewModel
    private lateinit var adapter: OrdersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, AppInjector.getHistoricFragmentViewModelFactory())
                .get(HistoricFragmentViewModel::class.java)
        // adapter is lateinit and is assigned only when a context is attached; onViewCreated
        // relies on it being set.
        context?.let {
            adapter = OrdersAdapter(it, object : OrdersAdapter.OnItemClickListener {
                override fun onItemClicked(item: Order) {
                    viewModel.onOrderClicked(item)
                }
            })
        }
        setListeners()
        // The observers use the fragment itself as lifecycle owner, so they are registered once
        // per fragment instance, not once per view.
        setObservers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_historic, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, so a recreated view fetches the month again. With no
        // date argument, nothing loads and the list gets no adapter.
        arguments?.getSerializable(DATE_KEY)?.let {
            viewModel.loadMonthHistoric(it as Date)
            historicRv.setup(adapter)
        }
    }

    private fun setObservers() {
        viewModel.isLoading.observe(this, Observer {
            toggleLoading(it)
            loadingPb.setVisible(it)
        })
        viewModel.isError.observe(this, Observer { context?.showErrorToast(it) })
        // On success the view model sets isLoading to false before historic. So toggleLoading
        // first shows the list, and then this branch chooses between the list and the placeholder;
        // an empty result shows the placeholder.
        viewModel.historic.observe(this, Observer {
            if (it.isEmpty()) {
                historicRv.setVisible(false)
                placeholderLayout.setVisible(true)
            } else {
                historicRv.setVisible(true)
                adapter.setItems(it)
                placeholderLayout.setVisible(false)
            }
        })
        viewModel.openOrderEvent.observe(this, Observer { openOrderDetail(it) })
    }

    private fun toggleLoading(isLoading: Boolean) {
        loadingPb.setVisible(isLoading)
        historicRv.setVisible(!isLoading)
    }

    private fun openOrderDetail(order: Order) {
        activity?.let { it.startActivitySlideTransition(it.createHistoryDetailIntent(order)) }
    }

    private fun setListeners() {
    }

}
