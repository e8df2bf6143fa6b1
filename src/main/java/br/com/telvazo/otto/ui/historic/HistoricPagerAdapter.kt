/*
 * Feeds a state-saving pager one HistoricFragment for each date in periodsList, in list order, and
 * titles each page with that date's abbreviated month and two-digit year.
 */
package br.com.telvazo.otto.ui.historic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.text.SimpleDateFormat
import java.util.Date

class HistoricPagerAdapter(fm: FragmentManager, val periodsList: List<Date>) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return HistoricFragment.newInstance(periodsList[position])
    }

    override fun getCount(): Int {
        return periodsList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The pattern uses the default locale, so month abbreviations follow the device language.
        return SimpleDateFormat("MMM/yy").format(periodsList[position])
    }
}
