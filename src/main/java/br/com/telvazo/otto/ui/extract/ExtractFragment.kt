/*
 * Shows one period's orders and their total on a single pager page. newInstance stores the month
 * and year as string arguments. onViewCreated attaches the adapter, subscribes to the view model
 * and then hands those arguments to getExtract. The view model is scoped to this fragment, so each
 * page loads its own extract.
 */
package br.com.telvazo.otto.ui.extract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseFragment
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.formatCurrencyBRL
import br.com.telvazo.otto.utils.extensions.setup
import br.com.telvazo.otto.utils.extensions.showErrorToast
import kotlinx.android.synthetic.main.fragment_extract.view.*

class ExtractFragment : BaseFragment() {

    private val viewModel: ExtractViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getExtractViewModelFactory()).get(ExtractViewModel::class.java)
    }

    // Kept with the fragment and set on each new view's list in onViewCreated.
    private val adapter = ExtractAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_extract, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.extractRv.setup(adapter)
        setUpObservers()
        // This runs after the observers are registered, so this view picks up the values that the
        // load posts.
        viewModel.getExtract(arguments)
    }

    private fun setUpObservers() {
        // Tied to the view, so a recreated view does not add observers on top of the old ones.
        val owner = viewLifecycleOwner
        with(viewModel) {
            total.observe(owner, Observer {
                // The !! relies on the view-bound owner: LiveData delivers only while that view's
                // lifecycle is started, so the view exists at that point.
                view!!.extractTotalValueTv.text = it.formatCurrencyBRL()
            })
            orders.observe(owner, Observer {
                // The adapter's setter refreshes the list, including the empty-state row.
                adapter.orders = it
            })
            errorMessage.observe(owner, Observer {
                context?.showErrorToast(it)
            })
            isLoading.observe(owner, Observer {
                if(it)
                    view!!.loading.show()
                else
                    view!!.loading.hide()
            })
        }
    }

    // Argument keys for the month and year strings, which reach the view model through
    // getExtract(arguments).
    companion object {
        const val MONTH_EXTRA_KEY = "monthKey"
        const val YEAR_EXTRA_KEY = "yearKey"

        fun newInstance(month: String, year: String): ExtractFragment {
            return ExtractFragment().apply {
                val bundle = Bundle()
                bundle.putString(MONTH_EXTRA_KEY, month)
                bundle.putString(YEAR_EXTRA_KEY, year)
                arguments = bundle
            }
        }
    }
}
