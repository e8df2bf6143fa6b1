/*
 * Drives the extra-services flow under Robolectric against the test backend. The service screen
 * starts the extras activity for a result. A category is chosen on the first page and quantities
 * are changed on the second. The extras activity's result is then handed back to the service
 * screen. The container's currentItem shows which page is open, and back from the service list
 * returns to the categories. The page helper finds each page's list by the fragment argument that
 * tells the two fragments apart.
 */
package br.com.telvazo.otto.ui.service.extraservice

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.service.appOrder
import br.com.telvazo.otto.ui.service.checkIn
import br.com.telvazo.otto.ui.service.obspicture.tapRow
import br.com.telvazo.otto.ui.service.openService
import kotlinx.android.synthetic.main.activity_extra_service.*
import kotlinx.android.synthetic.main.activity_service.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtraServiceActivityTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    /**
     * Picks, among the activity's fragments, the one whose CODE argument equals code and returns
     * its categoryRv list; first throws if no attached fragment carries that code.
     */
    private fun ExtraServiceActivity.page(code: Int): RecyclerView = supportFragmentManager.fragments
        .filterIsInstance<ExtraServiceFragment>().first { it.requireArguments().getInt(ExtraServiceFragment.CODE) == code }
        .requireView().findViewById(R.id.categoryRv)

    @Test
    fun extraServicesAreChosenByCategoryAndShownOnTheServiceScreen() {
        val state = TestBackend.server.state
        val service = openService(appOrder("o-1") {
            checkIn()
            // The order already holds one unit of s-4, which the service list later shows as
            // quantity 1 on row 1.
            extra_items.add(state.item(state.service("s-4")!!, 1, "o-1-x-s-4"))
        })
        service.serviceAddExtraIv.performClick()
        // Captures the started intent so the extras result can later be delivered back to the
        // service screen under it.
        val opened = shadowOf(service).nextStartedActivityForResult
        val extras = Robolectric.buildActivity(ExtraServiceActivity::class.java, opened.intent).setup().get()
        val categories = extras.page(ExtraServiceFragment.CATEGORY)
        // Categories load asynchronously, so the test waits until the adapter holds all three.
        idleUntil("categories") { categories.adapter?.itemCount == 3 }

        // Tapping a category moves the container to page 1; back returns to page 0 instead of
        // closing, and a second tap reopens the services.
        categories.tapRow(1)
        assertEquals(1, extras.fragmentContainer.currentItem)
        extras.onBackPressed()
        assertEquals(0, extras.fragmentContainer.currentItem)
        categories.tapRow(1)

        val services = extras.page(ExtraServiceFragment.EXTRA_SERVICE)
        // Robolectric lays out nothing by itself; without measure and layout,
        // findViewHolderForAdapterPosition finds no bound rows and returns null.
        services.measure(0, 0)
        services.layout(0, 0, 1000, 4000)
        fun quantity(row: Int) = services.findViewHolderForAdapterPosition(row)!!.itemView
            .findViewById<TextView>(R.id.extraServiceQuantityTv).text.toString()
        assertEquals(listOf("0", "1"), listOf(quantity(0), quantity(1)))
        services.tapRow(0, R.id.extraServiceAddBtn)
        services.tapRow(0, R.id.extraServiceAddBtn)
        // Two removes on a row at 1 give 1 → 0 → 0, so the quantity stays at zero.
        services.tapRow(1, R.id.extraServiceRemoveBtn)
        services.tapRow(1, R.id.extraServiceRemoveBtn)
        assertEquals(listOf("2", "0"), listOf(quantity(0), quantity(1)))

        extras.addExtraBtn.performClick()
        // The add button sends the extras, and the activity finishes once the backend has
        // answered.
        idleUntil("order with extras") { extras.isFinishing }
        shadowOf(service).receiveResult(opened.intent, shadowOf(extras).resultCode, shadowOf(extras).resultIntent)
        // Only the non-zero extra is listed; the s-4 row, now at 0, is gone.
        assertEquals("2x Instalação de chuveiro;\n", service.serviceExtraTv.text.toString())
    }
}
