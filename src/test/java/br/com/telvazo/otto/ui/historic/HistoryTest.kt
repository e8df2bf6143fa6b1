/*
 * Checks the history screen's twelve month tabs, the current month's order row and its detail
 * screen, the placeholder of a month with no orders, and the error toast when loading fails. page
 * finds the HistoricFragment whose date argument falls in the wanted month and returns its view,
 * which stays null until that fragment is created.
 */
package br.com.telvazo.otto.ui.historic

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.*
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.ui.historydetail.HistoryDetailActivity
import br.com.telvazo.otto.ui.boundRows
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_historic.*
import kotlinx.android.synthetic.main.activity_history_detail.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /** The page of the month [monthsAgo] before this one, once its fragment's view exists. */
    private fun page(history: HistoricActivity, monthsAgo: Int): View? {
        // Only the month field is compared, not the year; with twelve tabs counting back from
        // today, no two pages share a month.
        val month = Calendar.getInstance().apply { add(Calendar.MONTH, -monthsAgo) }.get(Calendar.MONTH)
        return history.supportFragmentManager.fragments.filterIsInstance<HistoricFragment>().find {
            // date_key must hold a Date; if it is missing or holds another type, the cast throws.
            Calendar.getInstance().apply { time = it.requireArguments().getSerializable("date_key") as Date }.get(Calendar.MONTH) == month
        }?.view
    }

    @Test
    fun twelveMonthTabsEachListsItsMonthAndAnOrderOpensItsDetail() {
        val history = Robolectric.buildActivity(HistoricActivity::class.java,
            RuntimeEnvironment.getApplication().createHistoryIntent()).setup().get()
        // The wait ends only when the list has an adapter, not merely once the page view exists.
        idleUntil("this month") { page(history, 0)?.findViewById<RecyclerView>(R.id.historicRv)?.adapter != null }
        assertEquals(12, history.tabLayout.tabCount)
        // Today's MMM/yy is the title of the last tab, index 11.
        assertEquals(SimpleDateFormat("MMM/yy").format(Date()), history.tabLayout.getTabAt(11)!!.text.toString())
        page(history, 0)!!.findViewById<RecyclerView>(R.id.historicRv).boundRows().single().performClick()
        val open = shadowOf(history).nextStartedActivity
        // The row click passes the whole Order in orderKey, and only its id is checked.
        assertEquals("o-4", (open.getSerializableExtra("orderKey") as Order).id)

        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, open).setup().get()
        // Expected texts in field order: service, client, address, start time, finish time and
        // notes.
        assertEquals(listOf("Pedido nº 995", "Eduardo Alves", "Rua Augusta,2690", "8:00 AM", "9:00 AM", "Chuveiro instalado e testado com o cliente."),
            with(detail) { listOf(historyDetailServiceIl, historyDetailClientIl, historyDetailAddressIl, historyDetailStartTimeIl,
                historyDetailFinishTimeIl, historyDetailObsIl) }.map { it.text })
        // Only the amount is checked, not its currency format.
        assertTrue(detail.historyDetailPriceIl.text.contains("120"))
        assertEquals(1, detail.historyDetailPicsRv.adapter!!.itemCount)

        history.viewPager.currentItem = 9 // two months ago: nothing, the placeholder
        // The placeholder shows in place of the list, which is gone.
        idleUntil("placeholder") { page(history, 2)?.findViewById<View>(R.id.placeholderLayout)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, page(history, 2)!!.findViewById<View>(R.id.historicRv).visibility)
    }

    @Test
    fun aMonthThatCannotLoadShowsTheError() {
        // Inside down the month cannot load, and the test passes once the NO_CONNECTION toast has
        // been shown.
        TestBackend.down {
            Robolectric.buildActivity(HistoricActivity::class.java, RuntimeEnvironment.getApplication().createHistoryIntent()).setup()
            idleUntil("network error toast") { ShadowToast.showedToast(TestBackend.NO_CONNECTION) }
        }
    }
}
