/*
 * Shows order history split into period tabs. The activity asks HistoricViewModel for a list of
 * dates. When the list arrives, it builds a HistoricPagerAdapter over it and links the tab strip
 * to the pager. A load error shows a snackbar whose lambda clears the tabs and reloads the
 * periods, which runs the same build path again.
 */
package br.com.telvazo.otto.ui.historic

import android.content.Context
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.ui.home.createHomeIntent
import br.com.telvazo.otto.utils.AppInjector
import br.com.telvazo.otto.utils.extensions.showSnack
import br.com.telvazo.otto.utils.extensions.str
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_historic.*
import org.jetbrains.anko.intentFor
import java.util.Date

class HistoricActivity : BaseActivity() {

    /**
     * Built lazily with the factory from AppInjector. The first access is in onCreate, after
     * setContentView.
     */
    private val viewModel: HistoricViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getHistoricViewModelFactory()).get(HistoricViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_historic)
        setToolbar(getString(R.string.historic_title), true)
        // The load starts before the observers are attached. LiveData hands its current value to
        // an observer once it becomes active, so an early result still arrives.
        viewModel.loadPeriods()
        setListeners()
        setObservables()
    }

    private fun setObservables() {
        viewModel.periods.observe(this, Observer { periods -> this.setTabLayoutViewPager(periods) })

        viewModel.isError.observe(this, Observer { error ->
            coordinatorLayout.showSnack(error, str(R.string.snack_error_try_again_msg), { resetTabLayout() }, true)
        })
    }

    private fun setTabLayoutViewPager(periodsList: List<Date>) {
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL
        viewPager.adapter = HistoricPagerAdapter(supportFragmentManager, viewModel.periods.value
                ?: mutableListOf())
        tabLayout.setupWithViewPager(viewPager)
        selectPage(periodsList.lastIndex)
    }

    internal fun resetTabLayout() {
        tabLayout.removeAllTabs()
        viewModel.loadPeriods()
    }

    private fun selectPage(index: Int) {
        // The tab is selected 100 ms later through a Handler on this thread's looper, while the
        // pager page is set at once.
        Handler().postDelayed({ tabLayout.getTabAt(index)?.select() }, 100)
        viewPager.currentItem = index
    }

    private fun setListeners() {
    }

    /**
     * super is not called, so Back launches the home screen instead of finishing this activity.
     */
    override fun onBackPressed() {
        startActivity(createHomeIntent())
    }

}

fun Context.createHistoryIntent() = intentFor<HistoricActivity>()
