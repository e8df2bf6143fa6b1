/*
 * Tests the extras view model by itself, built on the real services repository and an order
 * repository whose only replaced member is addAdditional. That member records the request and
 * never answers. The bundle carries the order id and the order's current extras. Loading
 * categories and choosing one gives services whose quantities start from those extras, and
 * addService sends the final quantities.
 */
package br.com.telvazo.otto.ui.service.extraservice

import androidx.core.os.bundleOf
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.remote.datasources.EmployeeRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.OrderRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.ServicesRemoteDataSource
import br.com.telvazo.otto.data.remote.datasources.WorkingPeriodRemoteDataSource
import br.com.telvazo.otto.data.remote.models.AddAditionalRequest
import br.com.telvazo.otto.data.remote.models.ExtraService
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.OrdersRepositoryImpl
import br.com.telvazo.otto.data.repositories.ServicesRepositoryImpl
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.service.appOrder
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtraServiceViewModelTest {

    @Test
    fun quantitiesStartFromTheOrderAndOnlyTheNonZeroOnesAreSentById() {
        TestBackend.fresh()
        TestBackend.signIn()
        var sent: AddAditionalRequest? = null
        // Class delegation with by forwards every other OrderRepository member to
        // OrdersRepositoryImpl.
        val orders = object : OrderRepository by OrdersRepositoryImpl(
            EmployeeRemoteDataSource, WorkingPeriodRemoteDataSource, OrderRemoteDataSource) {
            // Single.never keeps the save pending, so only the request that was sent is checked,
            // not how the model handles a reply.
            override fun addAdditional(body: AddAditionalRequest): Single<Order> = Single.never<Order>().also { sent = body }
        }
        val model = ExtraServiceViewModel(ServicesRepositoryImpl(ServicesRemoteDataSource), orders)
        val state = TestBackend.server.state
        val extras = appOrder("o-1") {
            extra_items.add(state.item(state.service("s-1")!!, 2, "o-1-x-s-1"))
            extra_items.add(state.item(state.service("s-4")!!, 1, "o-1-x-s-4"))
        }.extra_items
        // An outer extras bundle wraps the order id and the selected extras as an ArrayList, under
        // the keys the model reads.
        model.getData(bundleOf("ExtraServiceExtrasKey" to
            bundleOf("orderIdKey" to "o-1", "selectedExtraServicesKey" to ArrayList(extras))))
        model.loadCategories()
        idleUntil("categories") { model.categories.value != null }

        model.onCategorySelected(model.categories.value!![1])
        // Category 1 lists s-3 at row 0 with 0, since it is not on the order, and s-4 at row 1
        // with the order's 1.
        assertEquals(listOf(0, 1), model.services.value!!.map { it.quantity })
        // true adds one and false removes one: row 0 goes 0 → 1 → 2 and row 1 goes 1 → 0.
        model.setServiceQuantity(0, true)
        model.setServiceQuantity(1, false)
        model.setServiceQuantity(0, true)
        assertEquals(listOf(2, 0), model.services.value!!.map { it.quantity })
        model.addService()
        // s-1 keeps its 2 from the order although its category was never opened; s-3 is sent with
        // 2, and s-4, now at 0, is left out.
        assertEquals(AddAditionalRequest("o-1", listOf(ExtraService("s-1", 2), ExtraService("s-3", 2))), sent)
    }
}
