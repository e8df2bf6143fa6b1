/*
 * Hosts a two-page pager for adding an extra service to an order, with swiping turned off so that
 * only code changes the page. onCreate registers observers and listeners, asks the view model to
 * load from the intent extras, then attaches the pager. When services emits, the pager moves to
 * the services page and the add button appears. When order emits a non-null value, it is returned
 * as the activity result and the activity closes. Back on the services page returns to the
 * category page instead of finishing.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer

import br.com.telvazo.otto.R
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.setVisible
import kotlinx.android.synthetic.main.activity_extra_service.*

class ExtraServiceActivity : BaseActivity() {

    // The view model comes from the factory in AppInjector and is first created in setObservers,
    // before getData uses it.
    private val viewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getExtraServiceViewModelFactory())
            .get(ExtraServiceViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extra_service)
        setToolbar(getString(R.string.add_extra_service_title), true)

        setObservers()
        setListeners()

        with(viewModel) {
            // The extras may be null, for example when the intent carries none; getData receives
            // them as they are.
            getData(intent?.extras)
        }

        setUpViewPager()
    }

    private fun setUpViewPager() {
        // With paging off, the user cannot swipe between pages; only the observer and
        // onBackPressed move them.
        fragmentContainer.setPagingEnabled(false)
        fragmentContainer.adapter = ExtraServicePageAdapter(supportFragmentManager)
    }

    private fun setListeners() {
        addExtraBtn.setOnClickListener { viewModel.addService() }
    }

    private fun setObservers() {
        with(viewModel) {
            services.observe(this@ExtraServiceActivity,
                Observer { fragmentContainer.currentItem = ExtraServiceFragment.EXTRA_SERVICE
                    addExtraBtn.setVisible(visible = true)
                }
            )

            order.observe(this@ExtraServiceActivity,
                Observer { order -> order?.let {
                        // Only a non-null order ends the activity with a result.
                        sendOrderResult(it)
                    }
                }
            )
        }
    }

    private fun sendOrderResult(order: Order) {
        Intent().apply {
            val bundle = Bundle()
            // Callers must read the result under "orderKey", and Order must be Serializable for
            // putSerializable to accept it.
            bundle.putSerializable("orderKey", order)
            this.putExtras(bundle)
        }.run { setResult(Activity.RESULT_OK, this) }
        finish()
    }

    override fun onBackPressed() {
        // From the services page, go back to the first page instead of leaving
        if (fragmentContainer.currentItem == ExtraServiceFragment.EXTRA_SERVICE) {
            addExtraBtn.setVisible(visible = false)
            fragmentContainer.currentItem = ExtraServiceFragment.CATEGORY
            return
        }
        // No result is set on this path, so the caller gets the default canceled result.
        finish()
    }

    inner class ExtraServicePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return ExtraServiceFragment.newInstance(position)
        }

        override fun getCount(): Int {
            // Always two pages, category and services, built from the page position by
            // newInstance.
            return 2
        }
    }

}
