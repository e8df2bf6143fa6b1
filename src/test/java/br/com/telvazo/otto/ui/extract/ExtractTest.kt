/*
 * Opens the extract screen for the signed-in test employee and checks its twelve month tabs, the
 * current month's total and single order row, and the empty row of a month with no orders. page
 * finds an ExtractFragment by the month stored in its arguments and returns its view only once
 * rows are bound, so waiting on page also waits for the data.
 */
package br.com.telvazo.otto.ui.extract

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.*
import br.com.telvazo.otto.ui.boundRows
import br.com.telvazo.otto.ui.textOf
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_extract.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ExtractTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /** The page of the month [monthsAgo] before this one, once its list has rows. */
    private fun page(extract: ExtractActivity, monthsAgo: Int): View? {
        // The argument holds the 1-based month as a string, so Calendar's 0-based month gets 1
        // added: March, 2, is looked up as "3".
        val month = (Calendar.getInstance().apply { add(Calendar.MONTH, -monthsAgo) }.get(Calendar.MONTH) + 1).toString()
        return extract.supportFragmentManager.fragments.filterIsInstance<ExtractFragment>()
            .find { it.requireArguments().getString(ExtractFragment.MONTH_EXTRA_KEY) == month }?.view
            ?.takeIf { rows(it).isNotEmpty() }
    }

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.extractRv).boundRows()

    @Test
    fun twelveMonthTabsEachShowsItsTotalAndOrders() {
        val extract = Robolectric.buildActivity(ExtractActivity::class.java,
            RuntimeEnvironment.getApplication().createExtractIntent()).setup().get()
        idleUntil("this month") { page(extract, 0) != null }
        assertEquals(12, extract.extractTl.tabCount)
        // The last tab, index 11, carries the current month's short name, so the tabs run from
        // oldest to newest.
        assertEquals(DateFormatSymbols.getInstance().shortMonths[Calendar.getInstance().get(Calendar.MONTH)],
            extract.extractTl.getTabAt(11)!!.text.toString())
        val page = page(extract, 0)!!
        assertEquals("R$ 120,00", page.textOf(R.id.extractTotalValueTv))
        // single fails unless the current month has exactly one order row.
        val row = rows(page).single()
        assertEquals(listOf("Eduardo Alves", "Pedido nº 995", "R$ 120,00", TestBackend.server.state.orders.first { it.id == "o-4" }.from!!.take(10)),
            listOf(R.id.extractDescriptionTv, R.id.extractOrderTv, R.id.extractValueTv, R.id.extractDataTv).map { row.textOf(it) })

        // Index 9 is two before the current month's tab at 11.
        extract.extractVp.currentItem = 9 // two months ago: no orders, the empty row
        idleUntil("empty month") { page(extract, 2) != null }
        assertEquals("R$ 0,00", page(extract, 2)!!.textOf(R.id.extractTotalValueTv))
        // The empty row has no value text view, so findViewById returns null.
        assertNull(rows(page(extract, 2)!!).single().findViewById(R.id.extractValueTv))
    }
}
