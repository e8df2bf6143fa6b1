/*
 * Tests the service screen of one order. The helpers change an order in the backend data, then
 * read it back through the month's agenda as the app would, and open the screen with it. The tests
 * check the order's texts, that check-in reveals the options, the start instructions, the result
 * handed back on leaving, and which map app a map tap opens. Each test resets the backend and
 * signs in first.
 */
package br.com.telvazo.otto.ui.service

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import androidx.lifecycle.ViewModelProviders
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.common.AcceptTermsActivity
import br.com.telvazo.otto.utils.AppInjector
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_accept_terms.*
import kotlinx.android.synthetic.main.activity_service.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in's order [id], first changed by [change], as the app reads it from the month's agenda. */
internal fun appOrder(id: String, change: backend.Order.() -> Unit = {}): Order {
    // The backend order is changed in place before the app fetches it, so the change shows up in
    // the fetched copy.
    val o = TestBackend.server.state.orders.first { it.id == id }.apply(change)
    val from = backend.parseDate(o.from)!!
    // Month and year come from the order's start date, so the agenda that is fetched contains it;
    // blockingGet waits for the answer on the calling thread.
    return EmployeeRemoteDataSource.getAgenda(from.get(Calendar.MONTH), from.get(Calendar.YEAR))
        .blockingGet().orders!!.first { it.id == id }
}

/** Checked in at its start, now (so it is in this month's agenda and history). */
internal fun backend.Order.checkIn() {
    // Setting from as well as start_time puts the order in the current month's agenda.
    start_time = backend.format(Calendar.getInstance())
    from = start_time
}

internal fun backend.Order.addPictures(count: Int) = repeat(count) {
    // Ids run on from the pictures already there, e.g. with two present the next one on o-1 is
    // "o-1-p3".
    pictures.add(backend.Picture("$id-p${pictures.size + 1}", TestBackend.server.state.fileUrl("photo_1.png")))
}

/** The service screen of [order], opened as Home opens it. */
internal fun openService(order: Order): ServiceActivity = Robolectric.buildActivity(ServiceActivity::class.java,
    RuntimeEnvironment.getApplication().createServiceIntent(order)).setup().get()

@RunWith(RobolectricTestRunner::class)
class ServiceActivityTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    @Test
    fun serviceScreenShowsTheOrderAndCheckInEnablesTheOptions() {
        val state = TestBackend.server.state
        val order = appOrder("o-1") {
            // Moving the start to now puts the order in this month's agenda and within the hour in
            // which check-in is offered.
            from = backend.format(Calendar.getInstance())
            observation = "Portão azul"
            addPictures(5)
            extra_items.add(state.item(state.service("s-4")!!, 2, "o-1-x-s-4"))
        }
        val service = openService(order)
        assertEquals("Ana Costa", service.serviceClientTv.text.toString())
        assertEquals("Avenida Paulista,1578, Apto 52", service.serviceAddressTv.text.toString())
        assertEquals("Instalação de ar-condicionado", service.serviceTitleTv.text.toString())
        assertEquals("Pedido nº 1001", service.serviceOrderTv.text.toString())
        assertEquals("Portão azul", service.serviceObsPicTv.text.toString())
        // Of the five pictures, three are listed and the other two are counted on the "+2" button.
        assertEquals(3, service.serviceObsPicRv.adapter!!.itemCount)
        assertEquals("+2", service.serviceAddObsPicMoreBtn.text.toString())
        // The extra item is shown with its quantity and name, and the line ends in ";\n".
        assertEquals("2x Troca de tomada;\n", service.serviceExtraTv.text.toString())
        assertEquals(View.GONE, service.serviceOptions.visibility)

        service.serviceCheckInBtn.performClick()
        idleUntil("check-in") { service.serviceOptions.visibility == View.VISIBLE }
        // Check-in writes start_time on the server.
        assertTrue(state.orders.first { it.id == "o-1" }.start_time != null)
        assertEquals(View.GONE, service.serviceCheckInBtn.visibility)
        assertEquals(View.VISIBLE, service.serviceAddObsPicIv.visibility)
        assertEquals(View.VISIBLE, service.serviceAddExtraIv.visibility)

        shadowOf(service).clickMenuItem(R.id.actionStartInstructions)
        // The terms screen is not launched by Robolectric, so it is built from the intent that the
        // menu item started.
        val terms = Robolectric.buildActivity(AcceptTermsActivity::class.java,
            shadowOf(service).nextStartedActivity).setup().get()
        assertTrue(terms.accepttermsTv.text.startsWith("Confirme com o cliente"))
        assertEquals(View.GONE, terms.acceptTermsBtn.visibility)

        service.onBackPressed()
        // Leaving returns RESULT_OK with the updated order under "orderKey", now carrying its
        // start_time.
        assertEquals(Activity.RESULT_OK, shadowOf(service).resultCode)
        assertTrue((shadowOf(service).resultIntent.getSerializableExtra("orderKey") as Order).start_time != null)
    }

    @Test
    fun mapTapOpensWazeElseGoogleMapsElseNothing() {
        val service = openService(appOrder("o-1"))
        // ViewModelProviders scoped to the activity returns the same view model that the screen
        // uses.
        val model = ViewModelProviders.of(service, AppInjector.getServiceViewModelFactory()).get(ServiceViewModel::class.java)
        val packages = shadowOf(service.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = "com.google.android.apps.maps" })
        packages.installPackage(PackageInfo().apply { packageName = "com.waze" })
        // With both apps installed, com.waze is chosen; with only the maps app, that one is
        // chosen; with neither, nothing is started.
        model.onMapClick(service.packageManager)
        val waze = shadowOf(service).nextStartedActivity
        assertEquals("com.waze", waze.`package`)
        // The coordinates go in ll, with the comma between them URL-encoded as %2C.
        assertEquals("https://www.waze.com/ul?ll=-23.5614%2C-46.6559", waze.dataString)
        packages.deletePackage("com.waze")
        model.onMapClick(service.packageManager)
        assertEquals("com.google.android.apps.maps", shadowOf(service).nextStartedActivity.`package`)
        packages.deletePackage("com.google.android.apps.maps")
        model.onMapClick(service.packageManager)
        assertNull(shadowOf(service).nextStartedActivity)
    }
}
