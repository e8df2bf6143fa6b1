/*
 * Shows a tabbed pager with one page per period. The view model loads a list of dates, and each
 * time that list is emitted it replaces the pager's pages. Tabs are titled with short month names,
 * and the pager then opens on the last page. Each page is an ExtractFragment built from the month
 * and year of its date, so the view model here only supplies the periods.
 */
package br.com.telvazo.otto.ui.extract

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.ui.base.BaseActivity
import br.com.telvazo.otto.utils.AppInjector
import kotlinx.android.synthetic.main.activity_extract.*
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ExtractActivity : BaseActivity() {

    private val viewModel: ExtractViewModel by lazy {
        ViewModelProviders.of(this, AppInjector.getExtractViewModelFactory()).get(ExtractViewModel::class.java)
    }

    /**
     * This is created on first use, which is the first periods emission, so the pager and tab
     * layout are wired only once data exists.
     */
    private val adapter: ExtractPagerAdapter by lazy {
        ExtractPagerAdapter(supportFragmentManager).apply {
            extractVp.adapter = this
            extractTl.setupWithViewPager(extractVp)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_extract)
        setToolbar(getString(R.string.extract_title))
        viewModel.loadPeriods()
        setUpObservers()
    }

    private fun setUpObservers() {
        viewModel.periods.observe(this, Observer {
            adapter.dates = it
            // Jumps to the last period after the setter above has refreshed the page count.
            extractVp.currentItem = adapter.dates.lastIndex
        })
    }

    inner class ExtractPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        var dates: List<Date> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getPageTitle(position: Int): CharSequence? {
            val calendar = Calendar.getInstance()
            calendar.time = dates[position]
            // Calendar.MONTH is zero-based, so it can index shortMonths directly.
            return DateFormatSymbols.getInstance(Locale.getDefault()).shortMonths.asList()[calendar.get(Calendar.MONTH)]
        }

        override fun getItem(position: Int): Fragment {
            val calendar = Calendar.getInstance()
            calendar.time = dates[position]
            // The month is shifted to its 1-based form: a March date has MONTH 2 and passes "3".
            return ExtractFragment.newInstance(
                (calendar.get(Calendar.MONTH) + 1).toString(),
                calendar.get(Calendar.YEAR).toString()
            )
        }

        override fun getCount(): Int = dates.size
    }
}
